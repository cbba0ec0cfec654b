/*
 * Sets orientation, optionally forced, reports a scale per orientation, and initializes.
 */
package jp.co.calvotor.puyotsu.app;

public interface SceneInitializer {
    void setScreenOrientation(int screenOrientation, boolean isForce);

    float getScreenScale(int screenOrientation);

    void initialize();
}
