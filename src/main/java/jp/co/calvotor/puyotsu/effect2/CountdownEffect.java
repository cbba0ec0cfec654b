/*
 * Sprite sheet that can stop its own playback at a target frame. beginCountdown takes the
 * direction from the sign of the target, restarts from position 0 and stores a mode. advance then
 * checks the mode on each step: 1 halts at the target or on wrap, 2 also hides the sprite, and 0
 * or any other value advances without limit.
 */
package jp.co.calvotor.puyotsu.effect2;

import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public class CountdownEffect extends SpriteSheet {
    private int mode;
    private int target;

    public CountdownEffect() {
        resetState();
    }

    private void resetState() {
        mode = 0;
        target = 0;
    }

    /**
     * Wrapped is cleared last so that a flag left from earlier playback cannot stop the new run on
     * its first step.
     */
    public final void beginCountdown(int m, int t) {
        setReverse(t < 0);
        setActive(true);
        setVisible(true);
        setPosition(0);
        target = t;
        mode = m;
        super.clearWrapped();
    }

    public final void clampPosition(int pos) {
        // Passes its argument as the mode and the last frame as the target, so modes 1 and 2 stop
        // on the last frame instead of wrapping.
        beginCountdown(pos, getLastFrame());
    }

    @Override
    public final void reset() {
        super.reset();
        // Mode goes back to 0, so later steps advance without any stop check.
        resetState();
    }

    @Override
    protected final void advance() {
        boolean go;
        go = true;
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                } else if (!isReverse()) {
                    // Example, mode 1 with target 5 playing forward: steps run while position is
                    // below 5, and at 5 the sheet is deactivated but stays visible.
                    if (getPosition() < target
                            && !isWrapped()) {
                    } else {
                        setActive(false);
                        setVisible(false);
                        go = false;
                    }
                } else if (getPosition() > target
                        && !isWrapped()) {
                } else {
                    setActive(false);
                    setVisible(false);
                    go = false;
                }
            } else if (!isReverse()) {
                if (getPosition() < target
                        && !isWrapped()) {
                } else {
                    setActive(false);
                    go = false;
                }
            } else if (getPosition() > target
                    && !isWrapped()) {
            } else {
                setActive(false);
                go = false;
            }
        }
        if (go) {
            super.advance();
        }
    }
}
