/*
 * Runs a timed hand-off between three sheets in a TriplePanel's third entity list. start arms it
 * only when idle, and each advance call then steps through a small state machine held in step.
 * Sheet 0 plays inside the group, then sheet 1, then sheet 2, each waiting for the previous sheet
 * to report wrapped. After sheet 2, a wait of eight calls runs before step returns to 0. isIdle
 * exposes that state so callers can poll for completion, and attach must have placed the sheets in
 * the list first.
 */
package jp.co.calvotor.puyotsu.stagepanel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteGroup;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * Three-part animation played in steps; {@link #advance()} moves it on by one
 * frame.
 */
public final class DropSequence {
    private SpriteSheet[] parts;
    private SpriteGroup[] counters;
    /**
     * 0 means idle and 1 to 5 are the stages advanced in order; only start moves it away from 0.
     */
    private int step;
    /**
     * Calls still to skip before the switch runs; it is set to 8 at the end of stage 4.
     */
    private int wait;
    private static final int[] OFFSETS = {
        4,
        5,
        -1, 
    };
    private static final int[] SPRITE_IDS = {
        42, 
    };
    private static final int[] FRAMES = {
        1, 
    };

    public DropSequence(final TriplePanel owner) {
        this.parts = new SpriteSheet[3];
        for (int i = 0; i < 3; i++) {
            this.parts[i] = new SpriteSheet();
            this.parts[i].setSource(owner.layout);
        }

        this.counters = new SpriteGroup[1];
        for (int i = 0; i <= 0; i++) {
            this.counters[0] = new SpriteGroup(FRAMES[i]);
            this.counters[0].setSource(owner.layout);
        }

        this.step = 0;
        this.wait = 0;
    }

    /**
     * Once stage 4 has finished, wait is 8, so the next eight calls only count it down to 0 and
     * the ninth runs stage 5, which makes isIdle true.
     */
    public void advance() {
        if (this.wait > 0) {
            --this.wait;
        } else {
            switch (this.step) {
                case 1 -> {
                    final SpriteSheet alpha = this.parts[0];
                    alpha.setPosition(0);
                    alpha.setActive(true);
                    alpha.setVisible(true);
                    this.counters[0].setVisible(true);
                    this.step = 2;
                }

                case 2 -> {
                    if (this.parts[0].isWrapped()) {
                        this.counters[0].setVisible(false);
                        final SpriteSheet alpha = this.parts[1];
                        alpha.setPosition(0);
                        alpha.setActive(true);
                        alpha.setVisible(true);
                        this.step = 3;
                    }
                }

                case 3 -> {
                    if (this.parts[1].isWrapped()) {
                        final SpriteSheet bravo = this.parts[1];
                        bravo.setActive(false);
                        bravo.setVisible(false);
                        final SpriteSheet charlie = this.parts[2];
                        charlie.setPosition(0);
                        charlie.setActive(true);
                        charlie.setVisible(true);
                        this.step = 4;
                    }
                }

                case 4 -> {
                    if (this.parts[2].isWrapped()) {
                        this.step = 5;
                        this.wait = 8;
                    }
                }

                case 5 -> {
                    this.step = 0;
                }
            }
        }
    }

    /**
     * Ignored while a run is in progress. The frame sets the group's position and sets sheet 2's
     * frame to frame + 6, so start(2), coming from TriplePanel.decide(3), gives position 2 and
     * frame 8.
     */
    public void start(final int frame) {
        if (this.isIdle()) {
            final SpriteGroup group = this.counters[0];
            group.setPosition(frame);
            group.setActive(false);
            group.setVisible(false);
            final SpriteSheet alpha = this.parts[1];
            alpha.setPosition(0);
            alpha.setActive(false);
            alpha.setVisible(false);
            final SpriteSheet bravo = this.parts[2];
            bravo.setFrame(frame + 6);
            bravo.setActive(false);
            bravo.setVisible(false);
            this.step = 1;
        }
    }

    public void attach(final TriplePanel owner) {
        final EntityList target = owner.entities[2];
        target.reset();

        for (int i = 0; i < 3; i++) {
            final SpriteSheet alpha = this.parts[i];
            alpha.reset();
            final int offset = OFFSETS[i];
            // Sheet 2 has no fixed frame; -1 skips it here because start sets it for each run.
            if (offset != -1) {
                alpha.setFrame(offset);
            }
            alpha.setLayer(i);
            alpha.setActive(false);
            alpha.setVisible(false);
        }

        for (int i = 0; i <= 0; i++) {
            final SpriteGroup group = this.counters[0];
            group.reset();
            group.setFrame(SPRITE_IDS[0]);
            group.setLayer(0);
            group.setActive(false);
        }

        target.add(this.counters[0]);
        target.add(this.parts[1]);
        target.add(this.parts[2]);
        // Sheet 0 is nested in the group rather than added to the list, so stage 1 turns on both
        // the sheet and the group.
        this.counters[0].add(this.parts[0]);

        this.wait = 0;
    }

    public boolean isIdle() {
        return this.step == 0;
    }
}
