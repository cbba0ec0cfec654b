package jp.co.calvotor.puyotsu.locallibrary.input;

import jp.co.calvotor.puyotsu.app.ScreenHost;

/**
 * The keys and touch key areas of one frame, as bit masks. clear takes them from the host once a
 * frame, before the scenes run; each query is true when any bit of the mask is set.
 */
public final class InputState {
    private final ScreenHost host;
    private int current;
    private int pressed;
    private int repeated;
    private int touchHeld;
    private int touchPressed;
    private int touchRepeated;

    public InputState(ScreenHost host) {
        this.host = host;
    }

    public final void clear() {
        current = host.getCurrentKeys();
        pressed = host.getPressedKeys();
        repeated = host.getRepeatedKeys();
        // The touch tracker keeps held keys as pressed, new ones as released and repeats as held.
        touchHeld = host.getPressedDirections();
        touchPressed = host.getReleasedDirections();
        touchRepeated = host.getHeldDirections();
    }

    /** Keys that went down this frame. */
    public final boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public final boolean isDown(int mask) {
        return (current & mask) != 0;
    }

    public final boolean isRepeated(int mask) {
        return (repeated & mask) != 0;
    }

    /** Touch key areas touched this frame. */
    public final boolean isTouched(int mask) {
        return (touchPressed & mask) != 0;
    }

    public final boolean isDownAlt(int mask) {
        return (touchHeld & mask) != 0;
    }

    public final boolean isTouchRepeated(int mask) {
        return (touchRepeated & mask) != 0;
    }

    /** Keys held down, by key or by touch. */
    public final int getKeyState() {
        return current | touchHeld;
    }
}
