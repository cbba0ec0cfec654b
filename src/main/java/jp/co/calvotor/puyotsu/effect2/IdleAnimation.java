/*
 * Plays random idle actions for one group. It holds an idle frame for a random wait, then rolls
 * one of nine action animations or a fresh wait, and reschedules once an action wraps.
 */
package jp.co.calvotor.puyotsu.effect2;

import jp.co.calvotor.puyotsu.util.math.Random;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class IdleAnimation extends SpriteSheet {
    private static final int[] delays = {
            16,
            64,
            256
    };

    private int group;
    private int remaining;
    private int stage;

    private void schedule(boolean reset) {
        super.setFrame(group + 378);
        super.setActive(false);
        if (reset) {
            // After begin the first wait is the long one, 256 plus a random draw.
            stage = 2;
        } else if (group == 0) {
            // Group 0 always uses the middle delay of 64.
            stage = 1;
        } else {
            int delay = Random.nextInt(3);
            // A stage equal to the last one is rerolled once, so repeats are less likely but still
            // possible.
            if (delay == stage) {
                delay = Random.nextInt(3);
            }
            stage = delay;
        }
        int delay = delays[stage];
        // For example, stage 0 waits 16 plus Random.nextInt(16) frames.
        remaining = delay + Random.nextInt(delay);
    }

    public final void begin(int pos) {
        reset();
        group = pos;
        schedule(true);
    }

    @Override
    public final void reset() {
        super.reset();
        group = 0;
        stage = 2;
        remaining = delays[2];
    }

    @Override
    public final void update() {
        super.update();
        if (super.isWrapped()) {
            schedule(false);
        } else if (super.getFrameIndex() == group + 378) {
            if (remaining <= 0) {
                int action = Random.nextInt(10);
                // A roll of 9 picks a new wait instead of an action. Other rolls step 6 frames per
                // roll, so group 2 with roll 3 plays frame 531.
                if (action == 9) {
                    schedule(false);
                } else {
                    super.setFrame(action * 6 + 511 + group);
                    super.setActive(true);
                }
            } else {
                remaining--;
            }
        }
    }
}
