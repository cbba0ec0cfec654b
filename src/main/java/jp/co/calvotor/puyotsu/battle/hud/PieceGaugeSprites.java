/*
 * Fills layer 2 of a chosen slot with a caller's sprite, a meter view and 128 player views, each
 * view bound to one of that player's garbage cells. The setMeter methods only forward to the
 * meter. getPieceSprite hands out a pooled view by index so callers can update it directly.
 */
package jp.co.calvotor.puyotsu.battle.hud;

import jp.co.calvotor.puyotsu.board.PuyoPiece;
import jp.co.calvotor.puyotsu.board.StateBuffer;
import jp.co.calvotor.puyotsu.effect2.NextPieceView;
import jp.co.calvotor.puyotsu.effect2.PlayerView;
import jp.co.calvotor.puyotsu.locallibrary.animation.AnimationBase;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.registry.Globals;

// A meter sprite and a pool of 128 piece sprites placed on layer 2 of a slot.
public final class PieceGaugeSprites {
    private final int playerSlot;
    private NextPieceView meterSprite;
    private PlayerView[] pieceSprites;

    public PieceGaugeSprites(int playerSlot) {
	this.playerSlot = playerSlot;
	this.meterSprite = new NextPieceView();
	this.pieceSprites = new PlayerView[128];
	for (int i = 0; i < 128; ++i) {
	    this.pieceSprites[i] = new PlayerView();
	}
    }

    public final void setMeterValue(final int n) {
	this.meterSprite.clampPosition(n);
    }

    public final void setMeterFlag(final int n, final boolean b) {
	this.meterSprite.setOffset(n, b);
    }

    public final void setMeterVisible(final boolean b) {
	this.meterSprite.setVisible(b);
    }

    public final void setMeterEnabled(final boolean b) {
	this.meterSprite.setGroupFlag(b);
    }

    public final void setMeterSource(final StateBuffer stateBuffer, final boolean b) {
	this.meterSprite.setLayout(stateBuffer, b);
    }

    /**
     * The slot n indexes both the renderer's list and Globals.playerArray in place of playerSlot.
     * The list is reset first, so its order is the caller's sprite, then the meter, then cells 0
     * to 127.
     */
    public final void attachPieces(final Renderer renderer, final AnimationBase sprite, final int n) {
	final EntityList spriteAt = renderer.getSpriteAt(n, 2);
	spriteAt.reset();
	spriteAt.add(sprite);
	this.meterSprite.initSprites(renderer.display);
	this.meterSprite.setLayer(32);
	spriteAt.add(this.meterSprite);
	final SlotBank display = renderer.display;
	for (int i = 0; i < 128; ++i) {
	    // Reads cells 0 to 127, so the garbage cells array needs at least 128 entries.
	    final PuyoPiece n2 = Globals.playerArray[n].garbage.cells[i];
	    this.pieceSprites[i].setup(display, n2);
	    this.pieceSprites[i].setLayer(24);
	    spriteAt.add(this.pieceSprites[i]);
	}
	// The list is left inactive after filling.
	spriteAt.setActive(false);
    }

    public final boolean isMeterReady() {
	return this.meterSprite.isReady();
    }

    public final PlayerView getPieceSprite(final int n) {
	// An n outside 0..127 throws ArrayIndexOutOfBoundsException.
	return this.pieceSprites[n];
    }
}
