/*
 * Builds and positions the sprites for a three-part counter inside a TriplePanel's second entity
 * list. The constructor binds three sheets and one group to the owner's slot bank. attach resets
 * them and wires them into the list, and setCount then moves or hides the group. attach must run
 * before setCount can show anything, since attach leaves the group hidden.
 */
package jp.co.calvotor.puyotsu.stagepanel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteGroup;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class CounterSequence {
    private SpriteSheet[] parts;
    private SpriteGroup[] counter;
    private static final int[] OFFSETS = {
        2,
        3, 
        43, 
    };
    private static final int[] SPRITE_IDS = {
        42, 
    };
    private static final int[] FRAMES = {
        1, 
    };

    public CounterSequence(final TriplePanel owner) {
        this.parts = new SpriteSheet[3];
        for (int i = 0; i < 3; i++) {
            this.parts[i] = new SpriteSheet();
            this.parts[i].setSource(owner.layout);
        }

        this.counter = new SpriteGroup[1];
        for (int i = 0; i <= 0; i++) {
            this.counter[0] = new SpriteGroup(FRAMES[i]);
            this.counter[0].setSource(owner.layout);
        }
    }

    /** A negative number hides the counter. */
    public void setCount(final int number) {
        if (number < 0) {
            this.counter[0].setVisible(false);
        } else {
            this.counter[0].setPosition(number);
            this.counter[0].setVisible(true);
        }
    }

    /**
     * Clears the owner's list and rebuilds it. parts[2] is not added to the list but nested in the
     * group, so it reaches the list only through the counter group.
     */
    public void attach(final TriplePanel owner, final int index) {
        final EntityList target = owner.entities[1];
        target.reset();

        for (int i = 0; i < 3; i++) {
            final SpriteSheet alpha = this.parts[i];
            alpha.reset();
            alpha.setFrame(OFFSETS[i]);
            alpha.setLayer(i);
        }

        for (int i = 0; i <= 0; i++) {
            final SpriteGroup group = this.counter[0];
            group.reset();
            group.setFrame(SPRITE_IDS[0]);
            group.setLayer(3);
        }

        target.add(this.parts[1]);
        target.add(this.parts[0]);
        target.add(this.counter[0]);

        final SpriteSheet alpha = this.parts[0];
        alpha.setPosition(0);
        alpha.setActive(true);

        final SpriteSheet bravo = this.parts[1];
        // index comes from TriplePanel.setCount as level - 1, so level 1 places this sheet at
        // position 0.
        bravo.setPosition(index);
        bravo.setActive(false);

        final SpriteGroup cannon = this.counter[0];
        cannon.add(this.parts[2]);
        cannon.setActive(false);
        cannon.setVisible(false);
    }
}
