/*
 * Keeps four sprites on the renderer's entity list 18: a cursor whose frame encodes a position and
 * a sub-state, an arrow, a selection marker and an effect restarted at score steps. showCursor and
 * initSprites put the cursor and arrow on the list. updateCursor changes the cursor frame and
 * drops the arrow, but only once the arrow's animation has wrapped. setSelection adds, moves or
 * removes the marker. advanceScore restarts the effect each time the score has grown by multiplier
 * since the last restart. reset clears the list together with multiplier and lastScore.
 */
package jp.co.calvotor.puyotsu.battle.hud;

import jp.co.calvotor.puyotsu.effect2.CountdownEffect;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

// Cursor, arrow, selection and periodically repeated sprites on entity list 18.
public final class CursorSprites {
    /**
     * Score step between effect restarts; zero or negative keeps advanceScore idle.
     */
    private int multiplier;
    /**
     * Score at the last restart, the base that advanceScore measures the next step from.
     */
    private int lastScore;
    private SpriteSheet cursorFrame;
    private SpriteSheet arrowFrame;
    private CountdownEffect resetSprite;
    private SpriteSheet selectSprite;

    /**
     * Binds all four sprites to the renderer's display once; later methods only change frames,
     * layers and list membership.
     */
    public CursorSprites(Renderer renderer) {
		this.cursorFrame = new SpriteSheet();
		this.arrowFrame = new SpriteSheet();
		this.resetSprite = new CountdownEffect();
		this.selectSprite = new SpriteSheet();
		this.cursorFrame.setSource(renderer.display);
		this.arrowFrame.setSource(renderer.display);
		this.resetSprite.setSource(renderer.display);
		this.selectSprite.setSource(renderer.display);
    }

    // Five frames per cursor position, starting at frame 4.
    private static int cursorIndex(final int n, final int n2) {
	// For position 2 and sub-state 3 the frame is 3 + 5 + 4 = 12, while position 1 with sub-state
	// 0 gives frame 4.
	return n2 + (n - 1) * 5 + 4;
    }

    public final void setMultiplier(final int multiplier) {
	this.multiplier = multiplier;
    }

    public final void moveCursor(final int currentCell, final int n) {
	final int cursorIndex = cursorIndex(currentCell, n);
	// The frame is set only when it differs, so calling this with an unchanged position leaves the
	// current frame as it is.
	if (this.cursorFrame.getFrameIndex() != cursorIndex) {
	    this.cursorFrame.setFrame(cursorIndex);
	}
    }

    public final void reset(final Renderer renderer) {
	final EntityList spriteAt = renderer.getSprite(18);
	spriteAt.reset();
	final int n = 0;
	this.lastScore = n;
	this.multiplier = n;
    }

    public final void showCursor(final Renderer renderer, final int n) {
	final EntityList spriteAt = renderer.getSprite(18);
	// The cursor always starts on sub-state 0 of the position, and it is added only if absent, so
	// repeated calls never list it twice.
	this.cursorFrame.setFrame(cursorIndex(n, 0));
	this.cursorFrame.setLayer(8);
	if (!spriteAt.contains(this.cursorFrame)) {
	    spriteAt.add(this.cursorFrame);
	}
    }

    public final void updateCursor(final Renderer renderer, final int n, final boolean b) {
		// Sub-state 3 when b is true, 4 otherwise.
		final int cursorIndex = cursorIndex(n, b ? 3 : 4);
		// Nothing happens until the arrow's animation has wrapped; the arrow is then removed from
		// the list in the same step as the frame change.
		if (this.cursorFrame.getFrameIndex() != cursorIndex && this.arrowFrame.isWrapped()) {
		    this.cursorFrame.setFrame(cursorIndex);
		    renderer.getSprite(18).remove(this.arrowFrame);
		}
    }

    public final void initSprites(final Renderer renderer) {
		final EntityList spriteAt = renderer.getSprite(18);
		this.arrowFrame.setFrame(267);
		this.arrowFrame.setLayer(32);
		if (!spriteAt.contains(this.arrowFrame)) {
		    spriteAt.add(this.arrowFrame);
		}
		// Clears the marker and the score effect, and zeroes multiplier so advanceScore stays idle
		// until setMultiplier is called again.
		spriteAt.remove(this.selectSprite);
		this.multiplier = 0;
		spriteAt.remove(this.resetSprite);
    }

    public final void setSelection(final Renderer renderer, final int n) {
		final EntityList spriteAt = renderer.getSprite(18);
		final SpriteSheet selectSprite = this.selectSprite;
		// -1 removes the marker; any other n shows frame n + 1, so n = 0 gives frame 1.
		if (n == -1) {
		    spriteAt.remove(selectSprite);
		} else if (!spriteAt.contains(selectSprite)) {
		    // A newly added marker is reset before it is framed, whereas an already listed marker
		    // only has its frame changed and is not reset.
		    selectSprite.reset();
		    selectSprite.setFrame(n + 1);
		    selectSprite.setLayer(16);
		    spriteAt.add(selectSprite);
		} else {
		    final int n2 = n + 1;
		    if (selectSprite.getFrameIndex() != n2) {
			selectSprite.setFrame(n2);
		    }
		}
    }

    // Restarts the sprite once at least "multiplier" has passed since the last restart.
    public final void advanceScore(final Renderer renderer, final int n) {
		// With multiplier 100 and lastScore 0, a score of 250 triggers a restart and stores 250,
		// so the next restart needs at least 350.
		if (0 < this.multiplier && this.lastScore + this.multiplier <= n) {
		    this.lastScore = n;
		    final EntityList spriteAt = renderer.getSprite(18);
		    final CountdownEffect resetSprite = this.resetSprite;
		    resetSprite.reset();
		    resetSprite.setFrame(0);
		    resetSprite.setLayer(24);
		    resetSprite.clampPosition(2);
		    if (!spriteAt.contains(resetSprite)) {
			spriteAt.add(resetSprite);
		    }
		}
    }
}
