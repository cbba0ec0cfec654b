/*
 * Keeps a label sprite and a dialog effect on layer 1 of the slot given at construction. Each
 * sprite is bound to the renderer's display when it is shown. The label is reset to frame 317.
 */
package jp.co.calvotor.puyotsu.battle.hud;

import jp.co.calvotor.puyotsu.effect2.CountdownEffect;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

// Places the label and dialog sprites on layer 1 of a slot.
public final class DialogSprites {
    private final int slot;
    private CountdownEffect dialogSprite;
    private SpriteSheet labelSprite;

    public DialogSprites(int slot) {
		this.slot = slot;
		this.dialogSprite = new CountdownEffect();
		this.labelSprite = new SpriteSheet();
    }

    final void showLabel(final Renderer renderer) {
		final EntityList spriteAt = renderer.getSpriteAt(this.slot, 1);
		final SpriteSheet labelSprite = this.labelSprite;
		labelSprite.setSource(renderer.display);
		labelSprite.reset();
		labelSprite.setLayer(20);
		labelSprite.setFrame(317);
		if (!spriteAt.contains(labelSprite)) {
		    spriteAt.add(labelSprite);
		}
    }

    final void updateDialog(final Renderer renderer, final boolean b) {
		final EntityList spriteAt = renderer.getSpriteAt(this.slot, 1);
		final CountdownEffect dialogSprite = this.dialogSprite;
		// When b is true, the dialog starts on frame 302 with position 0. Otherwise it changes
		// only if it is listed and still on frame 302, and then moves to frame 303 with position
		// 2. A dialog that is unlisted or on any other frame is left alone.
		if (b || (spriteAt.contains(dialogSprite) && dialogSprite.getFrameIndex() == 302)) {
		    dialogSprite.setSource(renderer.display);
		    dialogSprite.setLayer(16);
		    int n = 303;
		    int n2 = 2;
		    if (b) {
			n = 302;
			n2 = 0;
		    }
		    dialogSprite.setFrame(n);
		    dialogSprite.clampPosition(n2);
		    if (!spriteAt.contains(dialogSprite)) {
			spriteAt.add(dialogSprite);
		    }
		}
    }
}
