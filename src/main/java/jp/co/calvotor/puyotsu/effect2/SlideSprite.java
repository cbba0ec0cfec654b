/*
 * Adds a one-shot play to a sprite group: start sets the direction, position and target, and
 * advance stops the group once it reaches or passes the target, or wraps.
 */
package jp.co.calvotor.puyotsu.effect2;

import jp.co.calvotor.puyotsu.sprite.SpriteGroup;

public class SlideSprite
    extends SpriteGroup
{

    /**
     * 0 plays freely; 1 and 2 stop at the target.
     */
    private int mode;

    private int target;

    public SlideSprite(int i)
    {
        super(i);
        clearItems();
    }

    private void clearItems() {
        this.mode = 0;
        this.target = 0;
    }

    /**
     * Plays backward when from is above to; for example, start(1, 5, 0) runs from 5 down to 0 and
     * stops there.
     */
    public final void start(int mode, int from, int to) {
        setReverse(from > to);
        setActive(true);
        setVisible(true);
        setPosition(from);
        this.target = to;
        this.mode = mode;
    }

    /**
     * forward true plays from the last frame down to 0, and false plays from 0 up to the last
     * frame.
     */
    public final void startWithDirection(int mode, boolean forward) {
        int last = getLastFrame();
        int from = forward ? last : 0;
        int to = forward ? 0 : last;
        start(mode, from, to);
    }

    @Override
    public void reset() {
        super.reset();
        clearItems();
    }

    // Mode 1 stops at the target, mode 2 also hides the sprite there.
    @Override
    protected final void advance() {
        // On reaching the target the base advance is skipped, so the group stays on that frame;
        // mode 0 and any value other than 1 or 2 always advance.
        boolean forward = true;
        if (this.mode != 0) {
            if (this.mode == 1) {
                if (!isReverse()) {
                    if (getPosition() >= this.target || isWrapped()) {
                        forward = false;
                        setActive(false);
                    }
                } else if (getPosition() <= this.target || isWrapped()) {
                    forward = false;
                    setActive(false);
                }
            } else if (this.mode == 2) {
                if (!isReverse()) {
                    if (getPosition() >= this.target || isWrapped()) {
                        forward = false;
                        setActive(false);
                        setVisible(false);
                    }
                } else if (getPosition() <= this.target || isWrapped()) {
                    forward = false;
                    setActive(false);
                    setVisible(false);
                }
            }
            if (!forward) {
                return;
            }
        }
        super.advance();
    }
}
