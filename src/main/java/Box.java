/**
 * A collision box. In the sprite data its x and y are relative to the sprite's anchor.
 */
class Box {

    int x;
    int y;
    int width;
    int height;

    boolean overlaps(Box other) {
        return x < other.x + other.width && other.x < x + width
                && y < other.y + other.height && other.y < y + height;
    }
}
