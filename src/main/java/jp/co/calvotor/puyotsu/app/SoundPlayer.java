package jp.co.calvotor.puyotsu.app;

/** Follows the activity and the scene reloads: suspended, reloaded and released with them. */
public interface SoundPlayer {
    /** Starts the requests made since the last call; called every frame. */
    void resume();

    /** Suspends for a pause or a reload. */
    void destroy();

    /** The activity is destroyed. */
    void release();

    /** Back after destroy. */
    void reload();
}
