/*
 * Takes a display's width, height and orientation, and exposes half-size values.
 */
package jp.co.calvotor.puyotsu.app;

public interface DisplayConfigurable {
    void configureDisplay(int width, int height, int orientation);

    int getHalfWidth();

    int getHalfHeight();
}
