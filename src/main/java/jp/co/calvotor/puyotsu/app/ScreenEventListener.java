package jp.co.calvotor.puyotsu.app;

/** The game loop the activity drives from its loading task, game thread, GL thread and pause tasks. */
public interface ScreenEventListener {
    /** Runs once on the loading task. */
    void start();

    /** Once a frame on the game thread; true after a resume. */
    void setPaused(boolean reload);

    /** Draws the frame, after setPaused. */
    void resume();

    /** The activity pauses. */
    void finish();

    /** The activity resumes. */
    void stop();

    /** Polled on the GL thread after the surface is made, until it returns false. */
    boolean isFinished();

    /** Binds the new surface's renderer. */
    void initScene();
}
