/*
 * The first startApp builds the game screen, shows it and runs its loop on its own thread;
 * destroyApp shuts down that screen's sound pool.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {

    private GameScreen screen;

    protected void startApp() throws MIDletStateChangeException {
        // startApp runs again when the MIDlet resumes from a pause, so this guard keeps one screen
        // and one loop thread.
        if (screen == null) {
            try {
                screen = new GameScreen(this);
            } catch (IOException e) {
                throw new MIDletStateChangeException(e.toString());
            }
            Display.getDisplay(this).setCurrent(screen);
            new Thread(screen).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        screen.soundPool.shutdown();
    }
}
