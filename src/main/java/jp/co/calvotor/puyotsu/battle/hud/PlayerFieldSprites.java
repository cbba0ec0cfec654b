/*
 * Draws a player's field decorations on layer 7 of that player's slot, from a pool of 128
 * countdown effects plus one curve effect. Pool entries 0 to 4 have fixed roles: highlight,
 * indicator extra, indicator, indicator extra and background. drawPiece picks its entry by the
 * piece's index, so a piece index of 0 to 4 shares a sprite with one of those roles. Every draw
 * adds its sprite only if absent, so repeating a draw refreshes the sprite instead of duplicating
 * it. attachView clears the list, so any draw made before it is removed.
 */
package jp.co.calvotor.puyotsu.battle.hud;

import jp.co.calvotor.puyotsu.board.PuyoPiece;
import jp.co.calvotor.puyotsu.effect2.CountdownEffect;
import jp.co.calvotor.puyotsu.effect2.CurveEffect;
import jp.co.calvotor.puyotsu.engine.random.CellConverter;
import jp.co.calvotor.puyotsu.locallibrary.animation.AnimationBase;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.registry.Globals;

// Per-player pool of 128 sprites placed on layer 7 of the player's slot.
public final class PlayerFieldSprites {
    /**
     * Base frame for each target value. drawPiece adds the piece state to the entry chosen by
     * Globals.turnState.getTarget(), or to entry 0 when n is 0.
     */
    private static final int[] frameOffsets = new int[] {
		415, 415, 415, 415, 415, 415, 421, 499, 427, 433,
		439, 427, 445, 451, 457, 463, 469, 439, 499, 505,
		493, 475, 451, 439, 499, 445, 457, 481, 481, 439,
		493, 469, 427, 499, 493, 487, 469, 469
    };
    private final int playerIndex;
    private CountdownEffect[] spriteBuffer;
    private CurveEffect cursorSprite;

    public PlayerFieldSprites(int playerIndex) {
		this.playerIndex = playerIndex;
		spriteBuffer = new CountdownEffect[128];
		for (int i = 0; i < 128; i++) {
		    spriteBuffer[i] = new CountdownEffect();
		}
		cursorSprite = new CurveEffect();
    }

    /**
     * Each reuse starts from the sprite's reset state rather than the frame and offset left by its
     * previous draw.
     */
    private CountdownEffect takeSprite(int index) {
	spriteBuffer[index].reset();
	return spriteBuffer[index];
    }

    final void drawBackground(final Renderer renderer) {
	final EntityList spriteAt = renderer.getSpriteAt(this.playerIndex, 7);
	CountdownEffect take = this.takeSprite(4);
	take.setSource(renderer.display);
	take.setFrame(330 + this.playerIndex);
	take.clampPosition(2);
	// Negating the list's offset cancels the list's own translation, so the sprite stays in one
	// place whatever that offset is.
	take.setOffset(-spriteAt.getOffsetX(), -spriteAt.getOffsetY());
	take.setLayer(20);
	if (!spriteAt.contains(take)) {
	    spriteAt.add(take);
	}
    }

    final void drawIndicator(final Renderer renderer, final int n) {
	// Both indicator sprites share this fixed cell position.
	final int cellX = CellConverter.toCellX(327680);
	final int cellY = CellConverter.toCellY(-65536);
	CountdownEffect take = this.takeSprite(2);
	take.setSource(renderer.display);
	take.setLayer(28);
	take.setFrame(334 + n);
	take.clampPosition(2);
	take.setOffset(cellX, cellY);
	final EntityList spriteAt = renderer.getSpriteAt(this.playerIndex, 7);
	if (!spriteAt.contains(take)) {
	    spriteAt.add(take);
	}
	// The two extra sprites are drawn only on the indicated player's own field, that is, when n
	// equals playerIndex.
	if (this.playerIndex != n) {
	    return;
	}
	take = this.takeSprite(1);
	take.setSource(renderer.display);
	take.setLayer(12);
	take.setFrame(336);
	take.clampPosition(2);
	take.setOffset(cellX, cellY);
	if (!spriteAt.contains(take)) {
	    spriteAt.add(take);
	}
	take = this.takeSprite(3);
	take.setSource(renderer.display);
	take.setLayer(32);
	take.setFrame(337 + this.playerIndex);
	take.clampPosition(2);
	take.setOffset(-spriteAt.getOffsetX(), -spriteAt.getOffsetY());
	if (!spriteAt.contains(take)) {
	    spriteAt.add(take);
	}
    }

    final void drawHighlight(final Renderer renderer, final int n, final int n2) {
	CountdownEffect take = this.takeSprite(0);
	take.setSource(renderer.display);
	take.setLayer(16);
	take.setFrame(328 + this.playerIndex);
	take.clampPosition(2);
	// n and n2 pass through the same CellConverter calls that place pieces.
	take.setOffset(CellConverter.toCellX(n), CellConverter.toCellY(n2));
	final EntityList spriteAt = renderer.getSpriteAt(this.playerIndex, 7);
	if (!spriteAt.contains(take)) {
	    spriteAt.add(take);
	}
    }

    final void drawPanel(final Renderer renderer, final int n, final int n2, final int n3, final int n4) {
		this.cursorSprite.setSource(renderer.display);
		this.cursorSprite.setup(this.playerIndex, n, n2, n3, n4);
		this.cursorSprite.setLayer(24);
		final EntityList spriteAt = renderer.getSpriteAt(this.playerIndex, 7);
		if (!spriteAt.contains(this.cursorSprite)) {
		    spriteAt.add(this.cursorSprite);
		}
    }

    final void drawPiece(final Renderer renderer, final int n, final PuyoPiece busy) {
		final int state = busy.color();
		// Only states 1..5 and 6 have a frame; state 6 uses the base frame of the set.
		if (state == 6 || (0 < state && 5 >= state)) {
		    // The turn state's target indexes the 38-entry table, so it has to lie in 0..37.
		    final int n2 = frameOffsets[(n == 0) ? 0 : Globals.turnState.getTarget()];
		    int with2 = state;
		    // With base 427, state 3 gives frame 430, and state 6 uses 427 itself.
		    if (state == 6) {
			with2 = 0;
		    }
		    final int n3 = with2 + n2;
		    // The piece's index field selects the pooled sprite, so each piece reuses its own
		    // sprite on every call.
		    final CountdownEffect take = this.takeSprite(busy.index);
		    take.setSource(renderer.display);
		    take.setLayer(8);
		    take.setOffset(CellConverter.toCellX(busy.score), CellConverter.toCellY(busy.fallSpeed));
		    take.setFrame(n3);
		    take.clampPosition(2);
		    final EntityList spriteAt = renderer.getSpriteAt(this.playerIndex, 7);
		    if (!spriteAt.contains(take)) {
			spriteAt.add(take);
		    }
		}
    }

    public final void attachView(final Renderer renderer, final AnimationBase sprite) {
	final EntityList spriteAt = renderer.getSpriteAt(this.playerIndex, 7);
	// Removes every sprite the draw methods added and leaves only the given one.
	spriteAt.reset();
	spriteAt.add(sprite);
    }
}
