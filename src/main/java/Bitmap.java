import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A region of an image, drawn so that its anchor lands on the point it is drawn at. Transforms
 * are MIDP's: bit 2 mirrors left-right and bit 1 top-bottom, then bit 4 swaps the axes.
 */
class Bitmap {

    Image image;
    int srcX;
    int srcY;
    int width;
    int height;
    int anchorX;
    int anchorY;

    void copyInto(Bitmap other) {
        other.image = image;
        other.srcX = srcX;
        other.srcY = srcY;
        other.width = width;
        other.height = height;
        other.anchorX = anchorX;
        other.anchorY = anchorY;
    }

    public void drawAt(Graphics g, int x, int y, int transform) {
        g.drawRegion(image, srcX, srcY, width, height, transform, x + anchorOffsetX(transform),
                y + anchorOffsetY(transform), Graphics.TOP | Graphics.LEFT);
    }

    int anchorOffsetX(int transform) {
        if ((transform & 4) != 0) {
            return (transform & 1) != 0 ? anchorY - height : -anchorY;
        }
        return (transform & 2) != 0 ? anchorX - width : -anchorX;
    }

    int anchorOffsetY(int transform) {
        if ((transform & 4) != 0) {
            return (transform & 2) != 0 ? anchorX - width : -anchorX;
        }
        return (transform & 1) != 0 ? anchorY - height : -anchorY;
    }

    // The swapped-axes copy already holds the swap, after which the mirror bits trade places.
    static int rotateTransform(int transform) {
        return (transform & 1) << 1 | (transform & 2) >> 1;
    }

    // Turns w x h pixels a quarter clockwise into h x w.
    static int[] rotatePixels(int[] pixels, int w, int h) {
        int[] turned = new int[pixels.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                turned[x * h + (h - 1 - y)] = pixels[y * w + x];
            }
        }
        return turned;
    }

    static void mirrorPixels(int[] pixels, int w, int h) {
        transformPixels(pixels, w, h, 2);
    }

    static void transformPixels(int[] pixels, int w, int h, int transform) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int other = mirroredIndex(x, y, w, h, transform);
                if (other > y * w + x) {
                    int px = pixels[other];
                    pixels[other] = pixels[y * w + x];
                    pixels[y * w + x] = px;
                }
            }
        }
    }

    static void transformMask(byte[] mask, int w, int h, int transform) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int other = mirroredIndex(x, y, w, h, transform);
                if (other > y * w + x) {
                    byte value = mask[other];
                    mask[other] = mask[y * w + x];
                    mask[y * w + x] = value;
                }
            }
        }
    }

    // Where pixel (x, y) goes under the mirror bits of transform. Each pair swaps once, from its
    // lower index.
    private static int mirroredIndex(int x, int y, int w, int h, int transform) {
        if ((transform & 2) != 0) {
            x = w - 1 - x;
        }
        if ((transform & 1) != 0) {
            y = h - 1 - y;
        }
        return y * w + x;
    }
}
