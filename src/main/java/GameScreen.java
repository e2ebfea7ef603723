/*
 * Runs the fight in ticks: each tick advances the player's animation, moves him from held keys
 * while he is free, places his sprite, updates the enemy, then runs sound and repaints. Player
 * state sits in static fields that the enemy's collision checks read and write, so the constructor
 * resets most of them for every new screen. Menu commands toggle sound, flip and save the
 * difficulty, or quit.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The fight: the player against Mystique on a floor from screenTop to screenBottom.
 */
class GameScreen extends BaseCanvas implements Runnable, CommandListener {

    // resource ids and sound slots
    static final int MUSIC = 0;
    static final int JINGLE = 1;
    static final int PLAYER_SPRITE = 2;
    static final int MYSTIQUE_SPRITE = 3;

    /**
     * Animation index of the player's swing, also checked to hold off new input until that
     * animation ends.
     */
    static final int SWING = 16;
    static final int SWING_DAMAGE = 5;
    private static final int TICK_MS = 80;

    // the player's state: 0 free, 14 hit (set by an enemy), 18 hurt until animation 19 ends
    static int mode;
    static PlayerSprite player;
    static int health;
    // the player's facing: 1 right, -1 left
    static int direction;
    // the player's swing can still land
    static boolean attacking;
    // the player's screen x and y; the player's lane is baseY + screenTop
    static int playerX;
    static int playerY;
    static int baseY;
    static int screenTop = 140;
    static int screenBottom = 200;
    static int difficulty;
    // 7 once the enemy is defeated
    static int phase;
    static boolean clampX;
    static int spawnX;
    static int spawnY;
    private static Random random = new Random();

    private GameMIDlet midlet;
    MystiqueAI enemy;
    /**
     * Cleared from another thread to end run's loop, so it is volatile.
     */
    volatile boolean running = true;
    /**
     * One bit per MIDP game action, set on press and cleared on release, so several keys can be
     * held at once.
     */
    private int keys;
    private Command soundCommand = new Command("Sound", Command.SCREEN, 1);
    private Command difficultyCommand = new Command("Difficulty", Command.SCREEN, 2);
    private Command exitCommand = new Command("Exit", Command.EXIT, 3);

    GameScreen(GameMIDlet midlet) throws IOException {
        this.midlet = midlet;
        // soundPool must already be set by the time load runs on the next line.
        new SoundPlayerPool(this, 2);
        soundPool.load(MUSIC, MUSIC, -1, 1);
        soundPool.load(JINGLE, JINGLE, 1, 2);
        syncSettings(false);

        Sprite hero = new Sprite(PLAYER_SPRITE);
        player = new PlayerSprite(hero);
        player.play(0);
        mode = 0;
        health = 100;
        direction = 1;
        attacking = false;
        phase = 0;
        playerX = 50;
        playerY = 170;
        baseY = playerY - screenTop;
        placePlayer();
        enemy = new MystiqueAI(190, playerY, 0, new Sprite(MYSTIQUE_SPRITE), 0, -1);
        enemy.setTargetType(hero);

        addCommand(soundCommand);
        addCommand(difficultyCommand);
        addCommand(exitCommand);
        setCommandListener(this);
        soundPool.requestPlay(MUSIC, 1);
    }

    /**
     * Both ends are included: randRange(2, 5) is 2 plus nextInt(4), so 2 to 5; hi below lo makes
     * nextInt throw.
     */
    static int randRange(int lo, int hi) {
        return lo + random.nextInt(hi - lo + 1);
    }

    // Which part of the floor x is in: 1 left, 2 right, 3 the middle.
    static int zoneX(int x) {
        // At x 100 the value is neither below 80 nor at or past 160, so it is 3.
        return x < 80 ? 1 : x >= 160 ? 2 : 3;
    }

    // Which part of the floor y is in: 1 top, 2 bottom, 3 the middle.
    static int zoneY(int y) {
        // With the floor at 140 to 200, third is 20, so y below 160 is the top, 180 or more is the
        // bottom and 170 is the middle.
        int third = (screenBottom - screenTop) / 3;
        return y < screenTop + third ? 1 : y >= screenBottom - third ? 2 : 3;
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            if (!suspended) {
                // Time spent suspended is not ticked, but last still moves on, so resuming does
                // not feed one large step.
                tick((int) (now - last));
            }
            last = now;
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
            }
        }
    }

    void tick(int ms) {
        if (phase != 7 && health > 0) {
            // update returns false once the current animation has finished, which ends a hurt and
            // lets a finished loop be restarted.
            boolean playing = player.update(ms);
            if (mode == 18 && !playing) {
                mode = 0;
            }
            if (mode == 0) {
                movePlayer(playing);
            }
            // Runs every tick so the sprite's position and facing follow playerX, playerY and
            // direction even when those are set from outside.
            placePlayer();
            enemy.update(ms, Actor.cameraX);
            // The outer check keeps later ticks out once the fight ends, so the jingle is asked
            // for only on the tick that ends it.
            if (phase == 7 || health <= 0) {
                soundPool.requestPlay(JINGLE, 2);
            }
        }
        soundPool.run();
        repaint();
        // Waits for the paint to finish, so the screen matches this tick when tick returns.
        serviceRepaints();
    }

    private void movePlayer(boolean playing) {
        if (player.getAnimation() == SWING && playing) {
            return;
        }
        if ((keys & (1 << FIRE)) != 0) {
            player.play(SWING);
            attacking = true;
            return;
        }
        // Each axis is one held direction minus the other, so holding both gives 0; a dx of 0
        // keeps the old facing.
        int dx = ((keys >> RIGHT) & 1) - ((keys >> LEFT) & 1);
        int dy = ((keys >> DOWN) & 1) - ((keys >> UP) & 1);
        if (dx != 0) {
            direction = dx;
        }
        // 6 px a tick across and 4 down or up, kept inside 20 to 220 and the floor; from 100, two
        // ticks left give 88.
        playerX = Math.max(20, Math.min(220, playerX + 6 * dx));
        playerY = Math.max(screenTop, Math.min(screenBottom, playerY + 4 * dy));
        baseY = playerY - screenTop;
        int animation = dx != 0 || dy != 0 ? 2 : 0;
        // Restarting only on a change or a finished animation keeps a held walk from going back to
        // frame 0 every tick.
        if (player.getAnimation() != animation || !playing) {
            player.play(animation);
        }
    }

    private void placePlayer() {
        player.setX(playerX);
        player.setY(playerY);
        player.setTransform(direction == 1 ? 0 : 2);
    }

    protected void paint(Graphics g) {
        g.setColor(0x102030);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x605040);
        g.fillRect(0, screenTop - 10, getWidth(), screenBottom - screenTop + 20);
        player.paint(g);
        enemy.paint(g);
        g.setColor(0xffffff);
        g.drawString("Health " + health, 5, 5, Graphics.TOP | Graphics.LEFT);
        if (phase == 7) {
            g.drawString("Stage clear", getWidth() / 2, 40, Graphics.TOP | Graphics.HCENTER);
        } else if (health <= 0) {
            g.drawString("Game over", getWidth() / 2, 40, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected void keyPressed(int keyCode) {
        keys |= 1 << getGameAction(keyCode);
    }

    protected void keyReleased(int keyCode) {
        keys &= ~(1 << getGameAction(keyCode));
    }

    public void commandAction(Command c, Displayable d) {
        if (c == soundCommand) {
            // Music is asked for again while the fight goes on, whichever way the toggle went.
            soundPool.setPlaying(!soundPool.isPlaying());
            if (phase != 7 && health > 0) {
                soundPool.requestPlay(MUSIC, 1);
            }
        } else if (c == difficultyCommand) {
            difficulty = 1 - difficulty;
            syncSettings(true);
        } else if (c == exitCommand) {
            running = false;
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
    }
}
