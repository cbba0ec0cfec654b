package jp.co.calvotor.puyotsu.app;

import jp.co.calvotor.puyotsu.base_d.android.TouchHandler;

/** The activity side that scenes and the screen handlers talk to: input, version and exit. */
public interface ScreenHost {
    String getVersionString();

    void exitActivity();

    void prepare();

    void begin();

    /** Waits until the frame being drawn is done. */
    void resumeRender();

    int getCurrentKeys();

    int getPressedKeys();

    int getRepeatedKeys();

    int getPressedDirections();

    int getReleasedDirections();

    int getHeldDirections();

    TouchHandler getInputController();
}
