import javax.microedition.lcdui.Graphics;

/**
 * Plays one sprite's animations at a screen position.
 */
class PlayerSprite {

    private Sprite sprite;
    private int animation;
    private int frame;
    private int elapsed;
    private int x;
    private int y;
    private int transform;

    PlayerSprite(Sprite sprite) {
        this.sprite = sprite;
    }

    void play(int n) {
        animation = n;
        frame = 0;
        elapsed = 0;
    }

    // Returns false once the last frame has been shown for its time.
    boolean update(int ms) {
        int[][] frames = sprite.animations[animation];
        elapsed += ms;
        while (elapsed >= frames[frame][2]) {
            if (frame + 1 >= frames.length) {
                elapsed = frames[frame][2];
                return false;
            }
            elapsed -= frames[frame][2];
            frame++;
        }
        return true;
    }

    int getAnimation() {
        return animation;
    }

    int getFrame() {
        return frame;
    }

    void setFrame(int n) {
        frame = n;
        elapsed = 0;
    }

    Sprite getSprite() {
        return sprite;
    }

    void setSprite(Sprite sprite) {
        this.sprite = sprite;
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    void setX(int x) {
        this.x = x;
    }

    void setY(int y) {
        this.y = y;
    }

    // 0 faces right, 2 faces left.
    void setTransform(int transform) {
        this.transform = transform;
    }

    void paint(Graphics g) {
        int[] current = sprite.animations[animation][frame];
        int combined = current[1];
        // Mirroring a frame drawn with swapped axes flips its top-bottom bit, which the swap turns
        // into left-right.
        if (transform == 2) {
            combined ^= (combined & 4) != 0 ? 1 : 2;
        }
        sprite.getImage(current[0]).drawAt(g, x, y, combined);
    }

    // Copies the frame's boxes of that type into the caller's boxes, relative to the position and
    // mirrored with the sprite.
    int getBoxes(Box[] boxes, int type) {
        int[] current = sprite.animations[animation][frame];
        int count = 0;
        for (int at = 4; at < current.length && count < boxes.length; at += 5) {
            if (current[at] == type) {
                Box box = boxes[count++];
                box.x = current[at + 1];
                box.y = current[at + 2];
                box.width = current[at + 3];
                box.height = current[at + 4];
                if ((transform & 2) != 0) {
                    box.x = -box.x - box.width;
                }
            }
        }
        return count;
    }
}
