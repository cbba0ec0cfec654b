/*
 * Rebuilds layer 0 of one slot with three blink effects created for that slot, then marks the list
 * active.
 */
package jp.co.calvotor.puyotsu.battle.hud;

import jp.co.calvotor.puyotsu.effect2.BlinkEffect;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;

// Three bar sprites placed on layer 0 of a slot, each drawn slightly below the previous one.
public final class FadeBarSprites {
    private final int slotIndex;
    public BlinkEffect[] barSprites;

    public FadeBarSprites(int slotIndex) {
	this.slotIndex = slotIndex;
	this.barSprites = new BlinkEffect[3];
	for (int i = 0; i < this.barSprites.length; ++i) {
	    this.barSprites[i] = new BlinkEffect(slotIndex);
	}
    }

    public final void showBars(final Renderer renderer) {
	final EntityList spriteAt = renderer.getSpriteAt(this.slotIndex, 0);
	// Resetting first makes each call replace the list's contents instead of appending the bars
	// again.
	spriteAt.reset();
	for (int i = 0; i < this.barSprites.length; ++i) {
	    this.barSprites[i].drawOn(renderer.display);
	    // Bars 0, 1 and 2 get layers 128, 124 and 120.
	    this.barSprites[i].setLayer(128 - 4 * i);
	    spriteAt.add(this.barSprites[i]);
	}
	spriteAt.setActive(true);
    }
}
