import java.io.IOException;

/**
 * A sprite's definition from the game's data: its images, regions of one sheet image, and its
 * animations. A frame is {image, transform, ms, box count, then type, x, y, width, height a box},
 * box type 0 for the body and 1 for an attack.
 */
class Sprite {

    private Bitmap[] images;
    int[][][] animations;

    Sprite(int id) throws IOException {
        int[] data = ResourceLoader.loadNumbers(id);
        ResourceLoader.prepareImages();
        int at = 0;
        int sheet = data[at++];
        images = new Bitmap[data[at++]];
        for (int defined = data[at++]; defined > 0; defined--) {
            Bitmap bmp = new Bitmap();
            int n = data[at++];
            bmp.image = ResourceLoader.images[sheet];
            bmp.srcX = data[at++];
            bmp.srcY = data[at++];
            bmp.width = data[at++];
            bmp.height = data[at++];
            bmp.anchorX = data[at++];
            bmp.anchorY = data[at++];
            int alpha = data[at++];
            images[n] = bmp;
            if (alpha < 255) {
                AlphaBitmap translucent = new AlphaBitmap(bmp);
                translucent.setAlpha(alpha);
                images[n] = translucent;
            }
        }
        animations = new int[data[at++]][][];
        for (int a = 0; a < animations.length; a++) {
            animations[a] = new int[data[at++]][];
            for (int f = 0; f < animations[a].length; f++) {
                int[] frame = new int[4 + 5 * data[at + 3]];
                System.arraycopy(data, at, frame, 0, frame.length);
                at += frame.length;
                animations[a][f] = frame;
            }
        }
    }

    Bitmap getImage(int n) {
        return images[n];
    }
}
