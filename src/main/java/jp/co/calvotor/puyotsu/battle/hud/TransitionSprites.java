/*
 * Keeps one fade transition on layer 6 of the slot fixed at construction. drawTransition restarts
 * it with the display, the slot and three caller values, and adds it only if absent. attachView
 * resets the list to one given sprite, which removes the transition until it is drawn again.
 */
package jp.co.calvotor.puyotsu.battle.hud;

import jp.co.calvotor.puyotsu.effect2.FadeTransition;
import jp.co.calvotor.puyotsu.locallibrary.animation.AnimationBase;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;

// Places a transition sprite on layer 6 of a slot.
public final class TransitionSprites {
    private final int slotIndex;
    private FadeTransition transitionSprite;

    public TransitionSprites(int slotIndex) {
		this.slotIndex = slotIndex;
		this.transitionSprite = new FadeTransition();
    }

    public final void drawTransition(final Renderer renderer, final int n, final int n2, final int n3) {
		// The transition is started afresh on every call, even when it is already listed.
		this.transitionSprite.start(renderer.display, this.slotIndex, n, n2, n3);
		this.transitionSprite.setLayer(48);
		final EntityList spriteAt = renderer.getSpriteAt(this.slotIndex, 6);
		if (!spriteAt.contains(this.transitionSprite)) {
		    spriteAt.add(this.transitionSprite);
		}
    }

    public final void attachView(final Renderer renderer, final AnimationBase sprite) {
		final EntityList spriteAt = renderer.getSpriteAt(this.slotIndex, 6);
		spriteAt.reset();
		spriteAt.add(sprite);
    }
}
