import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas: its sound pool, the settings kept in a record store, and pixel helpers.
 */
abstract class BaseCanvas extends Canvas {

    GameCore soundPool;
    boolean soundOn = true;
    boolean pendingSoundOn;
    boolean suspended;
    private boolean settingsRead;

    // Reads the settings the first time; with save, writes them.
    void syncSettings(boolean save) {
        if (settingsRead && !save) {
            return;
        }
        settingsRead = true;
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            try {
                if (save) {
                    byte[] record = { (byte) (soundOn ? 1 : 0), (byte) GameScreen.difficulty };
                    if (store.getNumRecords() == 0) {
                        store.addRecord(record, 0, record.length);
                    } else {
                        store.setRecord(1, record, 0, record.length);
                    }
                } else if (store.getNumRecords() > 0) {
                    byte[] record = store.getRecord(1);
                    soundOn = record[0] == 1;
                    GameScreen.difficulty = record[1];
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            Log.print("settings not kept: " + e);
        }
    }

    protected void hideNotify() {
        pendingSoundOn = soundOn;
        suspended = true;
    }

    // Applies a sound setting recorded while suspended: turned off, the sound stops.
    protected void showNotify() {
        if (suspended) {
            suspended = false;
            soundPool.setPlaying(pendingSoundOn);
        }
    }

    static void readRGB(Image image, int[] rgb, int offset, int scanlength, int x, int y, int w, int h) {
        image.getRGB(rgb, offset, scanlength, x, y, w, h);
    }

    // The emulator's Graphics.drawRGB writes over the screen without blending and ignores the
    // translation and the clip, so the pixels are drawn as an image.
    static void drawRGB(Graphics g, int[] rgb, int offset, int scanlength, int x, int y, int w, int h,
            boolean processAlpha) {
        int[] rows = new int[w * h];
        for (int row = 0; row < h; row++) {
            System.arraycopy(rgb, offset + row * scanlength, rows, row * w, w);
        }
        g.drawImage(Image.createRGBImage(rows, w, h, processAlpha), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
