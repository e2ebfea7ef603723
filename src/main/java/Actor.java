import javax.microedition.lcdui.Graphics;

/**
 * An enemy in the fight. Its boxes are on screen coordinates when checkCollisions runs.
 */
abstract class Actor {

    // the camera's x; the arena does not scroll
    static int cameraX;
    static int spawnCounter;
    // the player's boxes, on screen coordinates while checkCollisions runs
    private static Box[] playerBoxes = { new Box(), new Box(), new Box(), new Box() };

    int action;
    int posX;
    int posY;
    int direction;
    int facing;
    Sprite ownSprite;
    PlayerSprite anim;
    int health;
    int maxHealth;
    boolean enabled;
    boolean attacking;
    boolean defeated;
    int deltaX;
    int deltaY;
    Box[] attackBoxes = { new Box(), new Box(), new Box(), new Box() };
    int attackBoxCount;
    Box[] bodyBoxes = { new Box(), new Box(), new Box(), new Box() };
    int bodyBoxCount;

    public abstract void update(int time, int camX);

    public abstract void paint(Graphics g);

    public abstract void setAnimation();

    void checkCollisions() {
        // A hit sets the player up as hit (14); the enemy's next update turns it into hurt.
        if (attacking && GameScreen.mode != 14 && GameScreen.mode != 18
                && meets(attackBoxes, attackBoxCount, 0)) {
            GameScreen.mode = 14;
        }
        if (GameScreen.attacking && health > 0 && meets(bodyBoxes, bodyBoxCount, 1)) {
            GameScreen.attacking = false;
            health -= GameScreen.SWING_DAMAGE;
            // 5 retreats once the animation ends; 4 is the defeat.
            action = health > 0 ? 5 : 4;
            setAnimation();
        }
    }

    // Whether any of the boxes meets one of the player's boxes of that type.
    private static boolean meets(Box[] boxes, int count, int playerType) {
        int playerCount = GameScreen.player.getBoxes(playerBoxes, playerType);
        for (int p = 0; p < playerCount; p++) {
            playerBoxes[p].x += GameScreen.player.getX();
            playerBoxes[p].y += GameScreen.player.getY();
            for (int n = 0; n < count; n++) {
                if (boxes[n].overlaps(playerBoxes[p])) {
                    return true;
                }
            }
        }
        return false;
    }
}
