/*
 * Holds one MIDP Player per slot and tracks a single active one. load fills a slot from resource
 * data with a loop count and a priority, and requestPlay records a pending slot when priorities
 * allow. run, the Runnable step, then stops the current sound and starts the pending one. Whether
 * sound is on comes from the owning BaseCanvas: soundOn normally and pendingSoundOn while it is
 * suspended, with syncSettings called around reads and changes.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayerPool implements GameCore, Runnable {
    // variables unrelated to the scheduling algorithms and to the pool.
    private BaseCanvas owner;
    private int playerCount;
    /**
     * Volatile because isPlaying reads it without holding the lock.
     */
    private volatile boolean closed;

    // scheduling algorithm --------------------------------
    // new sound specified.
    private int pendingIndex;
    // currently playing sound.
    private int currentIndex;
    // loop counts and priorities according to the sound.
    private int[] loopCounts;
    /**
     * Priority value per slot, as passed to load.
     */
    private int[] priorities;
    // ------------------------------------------------------

    // variables related to sound pool.
    private int volume = 100;
    private int lastPlayed = -1;
    private int lastRequested = -1;
    private Player[] players;
    /**
     * Player last started by run; stopActive stops it and clears this field.
     */
    private Player activePlayer;

    public synchronized void shutdown() {
        if (!closed) {
            closed = true;
            releasePlayer(-1);
        }
    }

    /**
     * Reports whether sound is enabled, not whether a sound is running; a closed pool always
     * reports false.
     */
    public boolean isPlaying() {
        owner.syncSettings(false);
        if (closed || (owner.suspended ? !owner.pendingSoundOn : !owner.soundOn)) {
            return false;
        } else {
            return true;
        }
    }

    public void setPlaying(boolean playing) {
        if (isPlaying() == playing) {
            return;
        }

        // While suspended, only the pending setting changes, and soundOn and the active sound are
        // left untouched.
        if (owner.suspended) {
            owner.pendingSoundOn = playing;
            return;
        }

        // stop the active sound if running or requested, so can change the state.
        stopActive(-1);

        if (owner.suspended) {
            owner.pendingSoundOn = playing;
        } else {
            owner.soundOn = playing;
        }
        owner.syncSettings(true);
    }

    // maps a resource type code to its MIME type
    String mimeTypeFor(byte code) {
        // Unrecognised codes fall back to MIDI; e.g. 2 gives audio/mpeg.
        if (code == 14) {
            return "video/3gp";
        } else if (code == 16) {
            return "video/h263-2000";
        } else if (code == 19) {
            return "video/mpeg4";
        } else if (code == 20) {
            return "video/x-pn-realvideo";
        }

        if (code == 1) {
            return "audio/x-wav";
        } else if (code == 2) {
            return "audio/mpeg";
        } else if (code == 3) {
            return "audio/amr";
        } else if (code == 4) {
            return "audio/aac";
        } else if (code == 8) {
            return "audio/x-tone-seq";
        }
        return "audio/midi";
    }

    private static Player createPlayer(byte[] data, int offset, int len, String type) throws IOException, MediaException {
        // The whole array is wrapped in a stream, and the MIME type tells Manager which format to
        // expect.
        return Manager.createPlayer(new ByteArrayInputStream(data), type);
    }

    /**
     *  start playing active sound if requested and all are paused. stop them if necessary.
     *   it's "scheduler".
     */
    public synchronized void run() {
        if (!isPlaying() || !owner.soundOn) {
            return;
        }
        // Copied first because stopActive resets pendingIndex to -1.
        int index = pendingIndex;
        // a sound is requested.
        if (index >= 0) {
            if (currentIndex >= 0) {
                stopActive(0);
            }
            // after stopped, then new can be played.
            pendingIndex = -1;
            Player player = players[index];
            try {
                // The pending request is already cleared, so a failed prefetch or start drops it
                // and nothing is marked as playing. Failures to rewind or set the loop count are
                // ignored, and playback still starts.
                player.prefetch();
            } catch (Throwable e) {
                return;
            }
            try {
                player.setMediaTime(0L);
            } catch (Throwable ignored) {
            }
            try {
                player.setLoopCount(loopCounts[index]);
            } catch (Throwable ignored) {
            }
            try {
                player.start();
            } catch (Throwable e) {
                return;
            }
            // Only a successful start records the slot and player as current.
            currentIndex = index;
            activePlayer = player;
        }
    }

    public synchronized void load(int index, int id, int repeatCount, int priority) {
        if (closed) {
            return;
        }
        // Reloading a slot first stops it if it is current or pending, and closes the old player.
        if (players[index] != null) {
            releasePlayer(index);
        }

        loopCounts[index] = repeatCount;
        priorities[index] = priority;
        // Failures are swallowed; if one happens before createPlayer returns, the slot stays null
        // and requestPlay ignores it.
        try {
            byte[] soundData = ResourceLoader.loadData(id);
            players[index] = createPlayer(soundData, 0, soundData.length, mimeTypeFor(ResourceLoader.getType(id)));
            players[index].realize();
            players[index].prefetch();
        } catch (Throwable e) {
        }
    }

    public synchronized void releasePlayer(int index) {
        // -1 releases every slot from 0 to playerCount - 1.
        if (index == -1) {  // all
            for (int n = 0; n < playerCount; n++) {
                releasePlayer(n);
            }
            return;
        }
        if (currentIndex == index || pendingIndex == index) {
            stopActive(0);
        }
        if (players[index] != null) {
            players[index].close();
            players[index] = null;
        }
    }

    /**
     * Marks a slot as pending when sound is on, the slot is loaded and neither the pending nor the
     * started sound has a larger priority value. E.g. with a pending value of 3, a request with 1
     * is ignored and one with 5 replaces it. It is not synchronized and only sets pendingIndex,
     * which run acts on later.
     */
    public void requestPlay(int index, int priority) {
        if (!isPlaying() || !owner.soundOn) {
            return;
        }
        if (players[index] == null) {
            return;
        }

        // avoid already requested and going higher priority is requested.
        if (pendingIndex >= 0 && priorities[pendingIndex] > priorities[index]) {
            return;
        }

        // Read once into locals so the null check and getState see the same player even if run or
        // stopActive clears the field meanwhile.
        int activeIndex = currentIndex;
        Player activePlayer = this.activePlayer;
        if (activePlayer != null && activePlayer.getState() == Player.STARTED) {
            // avoid lower (big priority number) is requested.
            if (priorities[activeIndex] > priorities[index]) {
                return;
            }
        }
        pendingIndex = index;
    }

    /**
     * Stop failures are ignored, so the active, pending and current state is reset every time.
     */
    public synchronized void stopActive(int index) {
        if (activePlayer != null) {
            try {
                if (activePlayer.getState() == Player.STARTED) {
                    activePlayer.stop();
                }
            } catch (Throwable e) {
            }
            activePlayer = null;
        }
        pendingIndex = -1;
        currentIndex = -1;
    }

    public SoundPlayerPool(BaseCanvas owner, int playerCount) {
        this.owner = owner;
        // -1 marks no pending and no current sound.
        pendingIndex = -1;
        currentIndex = -1;
        this.playerCount = playerCount;
        loopCounts = new int[playerCount];
        priorities = new int[playerCount];
        players = new Player[playerCount];
        owner.soundPool = this;
    }
}
