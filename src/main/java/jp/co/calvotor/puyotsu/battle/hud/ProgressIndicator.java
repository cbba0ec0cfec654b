/*
 * Shows a chain view on layer 5 of a player's slot, with its position taken from the first
 * pendingOut entry of that player's attack queue. showCount resets the list, adds the view and
 * sets it to zero. refreshCount then copies in the current value.
 */
package jp.co.calvotor.puyotsu.battle.hud;

import jp.co.calvotor.puyotsu.effect2.ChainView;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.registry.Globals;

// Shows a count taken from the player's state on layer 5 of the player's slot.
public final class ProgressIndicator {
    private final int dataIndex;
    private ChainView countSprite;

    public ProgressIndicator(int dataIndex) {
	this.dataIndex = dataIndex;
	this.countSprite = new ChainView(dataIndex);
    }

    public final void refreshCount() {
	final int n = Globals.playerArray[this.dataIndex].attackQueue.pendingOut[0];
	this.countSprite.clampPosition(n);
    }

    public final void showCount(final Renderer renderer) {
	final EntityList spriteAt = renderer.getSpriteAt(this.dataIndex, 5);
	spriteAt.reset();
	this.countSprite.init(renderer.display);
	this.countSprite.setLayer(8);
	spriteAt.add(this.countSprite);
	// The view shows 0 rather than the queue value until refreshCount is called.
	this.countSprite.clampPosition(0);
    }
}
