/*
 * Tests how bitmaps and sprite animations draw. Each test first calls Emulator.fight(). drawn()
 * paints a bitmap into a 20x20 image and returns its pixels, so two bitmaps can be compared pixel
 * by pixel. region() builds a plain Bitmap over a pixel array, which the AlphaBitmap tests wrap.
 * Other tests check which sprite frames load as AlphaBitmap, and that a PlayerSprite animation
 * stops and mirrors its boxes.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ImageTest {

    // Draws the bitmap on a black 20x20 image with its anchor at (10, 10) and reads it back.
    static int[] drawn(Bitmap bitmap, int transform, int background) {
        Image target = Image.createImage(20, 20);
        Graphics g = target.getGraphics();
        // The whole image is filled first, so every pixel the bitmap leaves alone reads back as
        // this colour.
        g.setColor(background);
        g.fillRect(0, 0, 20, 20);
        bitmap.drawAt(g, 10, 10, transform);
        // The pixels are read back row by row with a scan length of 20, so pixel (x, y) is at
        // index y * 20 + x.
        int[] pixels = new int[400];
        target.getRGB(pixels, 0, 20, 0, 0, 20, 20);
        return pixels;
    }

    /**
     * The region skips column 0 of the source image, through srcX = 1 and width w - 1. For a 6x4
     * array this gives a 5x4 bitmap anchored at (1, 2).
     */
    static Bitmap region(int[] pixels, int w, int h) {
        Bitmap bitmap = new Bitmap();
        bitmap.image = Image.createRGBImage(pixels, w, h, true);
        bitmap.srcX = 1;
        bitmap.width = w - 1;
        bitmap.height = h;
        bitmap.anchorX = 1;
        bitmap.anchorY = 2;
        return bitmap;
    }

    @Test
    public void anOpaqueAlphaBitmapDrawsWhatItsBitmapDrawsForEachTransform() throws Exception {
        Emulator.fight();
        int[] pattern = new int[6 * 4];
        for (int n = 0; n < pattern.length; n++) {
            // Every pixel is fully opaque and gets a different colour. 23 * 0x0a0b0c is still
            // below 0x1000000, so the colour never spills into the alpha byte, and any pixel drawn
            // in the wrong place changes the array.
            pattern[n] = 0xff000000 | n * 0x0a0b0c;
        }
        Bitmap plain = region(pattern, 6, 4);
        AlphaBitmap copy = new AlphaBitmap(plain);
        // After all eight transforms, 2, 5 and 0 come again, so a result that leaks from the
        // previous draw would show up.
        for (int transform : new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 2, 5, 0 }) {
            assertArrayEquals("transform " + transform, drawn(plain, transform, 0), drawn(copy, transform, 0));
        }
    }

    @Test
    public void alphaBlendsOverTheBackgroundAndZeroDrawsNothing() throws Exception {
        Emulator.fight();
        AlphaBitmap red = new AlphaBitmap(region(new int[] { 0xffff0000, 0xffff0000, 0xffff0000, 0xffff0000 }, 2, 2));
        red.setAlpha(128);
        // Index 9 * 20 + 9 is pixel (9, 9), which the red 1x2 region covers.
        int blended = drawn(red, 0, 0x0000ff)[9 * 20 + 9];
        // At alpha 128, red 255 over blue gives about 255 * 128 / 255 = 128 red and 127 blue. The
        // delta of 2 allows for rounding.
        assertEquals(128, (blended >> 16) & 0xff, 2);
        assertEquals(127, blended & 0xff, 2);
        red.setAlpha(0);
        // With alpha 0 the pixel keeps the background, read back as opaque blue.
        assertEquals(0xff0000ff, drawn(red, 0, 0x0000ff)[9 * 20 + 9]);
    }

    @Test
    public void theSpriteDataMarksTheHitEffectTranslucent() throws Exception {
        Emulator.fight();
        Sprite mystique = new Sprite(GameScreen.MYSTIQUE_SPRITE);
        assertTrue(mystique.getImage(2) instanceof AlphaBitmap);
        assertFalse(mystique.getImage(0) instanceof AlphaBitmap);
        assertEquals(12, mystique.getImage(48).width);
    }

    @Test
    public void anAnimationRunsOutAfterItsLastFrameAndItsBoxesMirror() throws Exception {
        Emulator.fight();
        // Animation 7 has six frames that each last at least 80. The seventh update runs out, and
        // the sprite stays on its last frame, index 6.
        PlayerSprite attack = new PlayerSprite(new Sprite(GameScreen.MYSTIQUE_SPRITE));
        attack.play(7);
        for (int frame = 0; frame < 6; frame++) {
            assertTrue(attack.update(80));
        }
        assertFalse(attack.update(80));
        assertEquals(6, attack.getFrame());
        attack.setFrame(4);
        Box[] boxes = { new Box(), new Box(), new Box() };
        assertEquals(1, attack.getBoxes(boxes, 1));
        assertEquals(10, boxes[0].x);
        assertEquals(150, boxes[0].width);
        // Transform 2 mirrors the box around the anchor. x 10 with width 150 becomes -(10 + 150) =
        // -160.
        attack.setTransform(2);
        assertEquals(1, attack.getBoxes(boxes, 1));
        assertEquals(-160, boxes[0].x);
        assertEquals(1, attack.getBoxes(boxes, 0));
        assertEquals(-18, boxes[0].x);
    }
}
