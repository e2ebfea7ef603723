/**
 * The sound pool as the game's canvas holds it.
 */
interface GameCore {

    void load(int index, int id, int loops, int priority);

    void requestPlay(int index, int priority);

    void run();

    boolean isPlaying();

    void setPlaying(boolean playing);

    void shutdown();
}
