/*
 * Gives tests a fresh game screen inside one headless emulator session and drives it by calling
 * tick directly with 80 ms, so tests control time instead of a loop thread.
 */
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the game's MIDlet once in the headless emulator, as the README's start does, and gives
 * each test a new fight on the screen, driven tick by tick.
 */
class Emulator {

    static GameMIDlet midlet;

    static synchronized GameScreen fight() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] { "--device", "phone/device.xml", "--appclassloader", "system", "GameMIDlet" });
            for (int n = 0; n < 100 && !(current() instanceof GameScreen); n++) {
                Thread.sleep(100);
            }
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        }
        // Stops the current screen's loop and sound, then waits so its thread leaves its tick
        // before a new screen resets the shared static state.
        GameScreen old = (GameScreen) current();
        old.running = false;
        old.soundPool.shutdown();
        Thread.sleep(200);
        // No thread is started for the new screen, so only step advances it.
        GameScreen screen = new GameScreen(midlet);
        Display.getDisplay(midlet).setCurrent(screen);
        for (int n = 0; n < 50 && current() != screen; n++) {
            Thread.sleep(20);
        }
        return screen;
    }

    static Object current() {
        return MIDletBridge.getMIDletAccess() == null ? null
                : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    static void step(GameScreen screen, int ticks) {
        for (int n = 0; n < ticks; n++) {
            screen.tick(80);
        }
    }

    static BufferedImage shown() {
        return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
    }

    static void press(GameScreen screen, int gameAction, boolean down) {
        // The key code goes back through getGameAction in keyPressed, reaching the same bit of
        // keys.
        int key = screen.getKeyCode(gameAction);
        if (down) {
            screen.keyPressed(key);
        } else {
            screen.keyReleased(key);
        }
    }
}
