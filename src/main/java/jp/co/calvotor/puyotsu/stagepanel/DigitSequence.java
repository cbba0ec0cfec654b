/*
 * Drives a DualPanel's second entity list: six sheets shown directly and three digit sheets, each
 * wrapped in its own group. attach resets everything, places the groups at positions 0 to 2, and
 * ends by refreshing the digits and hiding the selectable sheets. setDigit reloads the three
 * continue slots into the digit sheets and sets sheet 0 to one of two positions. setDigitAt shows
 * at most one of sheets 1 to 5.
 */
package jp.co.calvotor.puyotsu.stagepanel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.sprite.SpriteGroup;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class DigitSequence {
    private SpriteSheet[] parts;
    private SpriteGroup[] counters;
    private static final int[] OFFSETS = {
        2,
        3,
        4,
        5,
        6,
        7, 
        9, 
        9,
        9, 
    };
    private static final int[] DIGIT_SPRITE_IDS = {
        8,
        8,
        8, 
    };
    private static final int[] FRAMES = {
        1,
        1,
        1, 
    };

    public DigitSequence(final DualPanel owner) {
        this.parts = new SpriteSheet[9];
        for (int i = 0; i < 9; i++) {
            this.parts[i] = new SpriteSheet();
            this.parts[i].setSource(owner.layout);
        }

        this.counters = new SpriteGroup[3];
        for (int i = 0; i < 3; i++) {
            this.counters[i] = new SpriteGroup(FRAMES[i]);
            this.counters[i].setSource(owner.layout);
        }
    }

    /**
     * Reads all continue slots again on each call, then maps slot i onto sheet i + 6. A slot of 5
     * shows position 6 and 36 shows 37, which keeps position 0 for a blank slot.
     */
    private void updateDigits() {
        int frame;
        Globals.continueSlots.loadAll();
        for (int i = 0; i < 3; i++) {
            final SpriteSheet target = this.parts[i + 6];
            frame = Globals.continueSlots.getSlot(i);
            // -1 leaves the slot blank (frame 0)
            if (frame == -1) {
                target.setPosition(0);
            } else if (frame == 36) {
                target.setPosition(37);
            } else {
                target.setPosition(frame + 1);
            }
        }
    }

    /**
     * Values other than -1, 0 and 1 match no case and leave both the digits and sheet 0 unchanged.
     */
    public void setDigit(final int digit) {
        switch (digit) {
            case -1, 0 -> {
                this.updateDigits();
                this.parts[0].setPosition(0);
            }

            case 1 -> {
                this.updateDigits();
                this.parts[0].setPosition(1);
            }
        }
    }

    /**
     * Hides sheets 1 to 5 first, then for kind 0 or 1 shows sheet digit + 1, so digit 0 shows
     * sheet 1 and digit 4 shows sheet 5. digit must keep digit + 1 below nine. Any other kind
     * leaves all five hidden.
     */
    public void setDigitAt(final int kind, final int digit) {
        this.parts[1].setVisible(false);
        this.parts[2].setVisible(false);
        this.parts[3].setVisible(false);
        this.parts[4].setVisible(false);
        this.parts[5].setVisible(false);
        switch (kind) {
            case 0 -> {
                this.parts[digit + 1].setVisible(true);
            }

            case 1 -> {
                this.parts[digit + 1].setVisible(true);
            }
        }
    }

    public void attach(final DualPanel owner) {
        final EntityList target = owner.entities[1];
        target.reset();

        for (int i = 0; i < 9; i++) {
            final SpriteSheet alpha = this.parts[i];
            alpha.reset();
            alpha.setFrame(OFFSETS[i]);
            alpha.setLayer(i);
        }

        for (int i = 0; i < 3; i++) {
            final SpriteGroup group = this.counters[i];
            group.reset();
            group.setFrame(DIGIT_SPRITE_IDS[i]);
            group.setLayer(i + 9);
            group.setActive(false);
        }

        target.add(this.parts[0]);
        target.add(this.parts[1]);
        target.add(this.parts[2]);
        target.add(this.parts[3]);
        target.add(this.parts[4]);
        target.add(this.parts[5]);
        this.parts[0].setActive(false);
        this.parts[6].setActive(false);
        this.parts[7].setActive(false);
        this.parts[8].setActive(false);

        // Digit sheet i + 6 reaches the list only inside group i, which takes position i.
        for (int i = 0; i < 3; i++) {
            final SpriteGroup dot = this.counters[i + 0];
            target.add(dot);
            dot.add(this.parts[i + 6]);
            dot.setPosition(i);
        }

        this.setDigit(-1);
        this.setDigitAt(-1, 0);
    }
}
