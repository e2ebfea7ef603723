/*
 * Keeps an ARGB copy of a bitmap region and draws it with a global alpha and a transform by
 * rewriting its own pixel array. Each draw first brings the array to the requested transform, then
 * to the requested alpha, and passes it to BaseCanvas.drawRGB. appliedTransform and alphaState
 * record what the array currently holds, so repeated draws with unchanged settings skip the pixel
 * work. Transforms with bit 4 set are drawn from a second instance with swapped axes, built on
 * first use.
 */
import javax.microedition.lcdui.Graphics;

class AlphaBitmap extends Bitmap {

    private int[] pixels;
    /**
     * Per-pixel source alpha, made by prepareAlpha only when some pixel is partly transparent.
     */
    private byte[] alphaMask;
    /**
     * Stored as a signed byte, so -1 means 255; 0 makes drawAt draw nothing.
     */
    private byte alpha = -1;
    /**
     * Alpha currently baked into pixels: 0 until prepareAlpha runs, then the last value applied.
     */
    private byte alphaState;
    private byte appliedTransform;
    private AlphaBitmap mirrorCopy;

    AlphaBitmap(Bitmap bmp) {
        bmp.copyInto(this);
        initFrom(bmp);
    }

    private AlphaBitmap() {
    }

    // builds the copy with swapped axes used for rotated drawing
    private void copyFrom(AlphaBitmap other) {
        other.copyInto(this);
        width = other.height;
        height = other.width;
        // The source is set to opaque and untransformed before its pixels are read. Its alpha is
        // then restored, and its next draw applies it again.
        int savedAlpha = other.getAlpha();
        other.setAlpha(255);
        other.applyAlpha();
        other.applyTransform(0);

        pixels = rotatePixels(other.pixels, other.width, other.height);
        mirrorPixels(pixels, width, height);
        other.setAlpha(savedAlpha);
    }

    private void initFrom(Bitmap bmp) {
        ResourceLoader.prepareImages();
        pixels = new int[width * height];
        BaseCanvas.readRGB(bmp.image, pixels, 0, width, bmp.srcX, bmp.srcY, width, height);
    }

    private void applyAlpha() {
        if (alpha == 0) {
            return;
        }

        // An opaque first application needs no preparation and no pixel change.
        if (alphaState == 0) {
            if ((alpha & 0xff) == 0xFF) {
                return;
            }

            prepareAlpha();
            alphaState = -1;
        }

        int colorMask;
        if (alphaMask != null) {
            // The new top byte is mask*(alpha+1)/256; e.g. mask 128 with alpha 127 gives 128*128 =
            // 0x4000, which shifts to a top byte of 0x40.
            colorMask = ((alpha & 0xff) + 1) << 16;
            for (int i = pixels.length - 1; i >= 0; --i) {
                pixels[i] = ((alphaMask[i] & 0xff) * colorMask) & 0xff000000 | pixels[i] & 0xffffff;
            }
        } else {
            // Without a mask, each non-key pixel's top byte equals alphaState, so XOR with
            // alpha^alphaState turns it into alpha; e.g. going from 0xFF to 0x80 uses 0x7F. Key
            // pixels 0xff00ff keep alpha 0.
            colorMask = (alpha ^ alphaState) << 24;
            for (int i = pixels.length - 1; i >= 0; --i) {
                if (pixels[i] != 0xff00ff) {
                    pixels[i] ^= colorMask;
                }
            }
        }
        alphaState = alpha;
    }

    private void prepareAlpha() {
        boolean needsMask = false;
        for (int i = pixels.length - 1; i >= 0; --i) {
            int alphaPx = pixels[i] >>> 24;
            if (alphaPx != 0 && alphaPx != 255) {
                needsMask = true;
                break;
            }
        }

        // Partial alpha anywhere needs a mask; otherwise each pixel becomes either opaque or the
        // key 0xff00ff, which the XOR path relies on.
        if (needsMask) {
            alphaMask = new byte[pixels.length];
            for (int i = pixels.length - 1; i >= 0; --i) {
                alphaMask[i] = (byte) (pixels[i] >>> 24);
            }
        } else {
            for (int i = pixels.length - 1; i >= 0; --i) {
                int px = pixels[i];
                if ((px & 0xff000000) != 0) {
                    px |= 0xff000000;
                } else {
                    px = 0xff00ff;
                }
                pixels[i] = px;
            }
        }

    }

    public void drawAt(Graphics g, int x, int y, int transform) {
        if (alpha == 0) {
            return;
        }
        x += anchorOffsetX(transform);
        y += anchorOffsetY(transform);
        AlphaBitmap mirrorObj = this;
        // The copy takes this instance's alpha, and rotateTransform remaps the transform for it.
        if ((transform & 4) != 0) {
            if (mirrorCopy == null) {
                mirrorCopy = new AlphaBitmap();
                mirrorCopy.copyFrom(this);
            }

            mirrorObj = mirrorCopy;
            mirrorCopy.alpha = alpha;
            transform = rotateTransform(transform);
        }
        mirrorObj.drawTransformed(g, x, y, transform);
    }

    private void drawTransformed(Graphics g, int x, int y, int transform) {
        if (appliedTransform != transform) {
            applyTransform(transform);
        }

        if (alpha != alphaState) {
            applyAlpha();
        }

        BaseCanvas.drawRGB(g, pixels, 0, width, x, y, width, height, true);
    }

    public void setAlpha(int newAlpha) {
        alpha = (byte) newAlpha;
    }

    public int getAlpha() {
        return alpha & 0xff;
    }

    public Bitmap asImage() {
        return this;
    }

    public final boolean isSingleFrame() {
        return true;
    }

    private void applyTransform(int transform) {
        // Passing old XOR new applies only the change from the current transform, which
        // appliedTransform records.
        transformPixels(pixels, width, height, appliedTransform ^ transform);
        if (alphaMask != null) {
            transformMask(alphaMask, width, height, appliedTransform ^ transform);
        }
        appliedTransform = (byte) transform;
    }
}
