/*
 * Holds one sheet bound to a slot bank. drawTo resets that sheet to frame 0 and makes it the only
 * entry of the given list, which both panels use for their background list.
 */
package jp.co.calvotor.puyotsu.stagepanel;

import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class SpriteHolder {
    private SpriteSheet[] sprites;

    public SpriteHolder(final SlotBank bank) {
        this.sprites = new SpriteSheet[1];
        for (int i = 0; i <= 0; i++) {
            this.sprites[0] = new SpriteSheet();
            this.sprites[0].setSource(bank);
        }
    }

    public void drawTo(final EntityList target) {
        target.reset();

        final SpriteSheet widget = this.sprites[0];
        widget.reset();
        widget.setFrame(0);

        target.add(widget);
    }
}
