/*
 * Draws one falling piece from a PuyoPiece. render places the view from the piece's position
 * fields each frame, and update picks the body frame from the piece's color and lock count,
 * wrapping the body in a face sprite at lock count 4. The three ready checks report when the
 * lock-count animations have finished, and the field actions poll sprites through methods of these
 * names before moving a piece on. setup has to run first, because render and update both read the
 * stored piece.
 */
package jp.co.calvotor.puyotsu.effect2;

import jp.co.calvotor.puyotsu.board.PuyoPiece;
import jp.co.calvotor.puyotsu.engine.random.CellConverter;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.sprite.SpriteGroup;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class PlayerView
    extends SpriteSheet
{
    /**
     * Piece whose fields drive the position and frames; set by setup.
     */
    private PuyoPiece player;
    private SpriteSheet bodySprite = new SpriteSheet();
    /**
     * While shown, the face holds the body, so only one of the two is drawn and advanced at a
     * time.
     */
    private SpriteGroup faceSprite = new SpriteGroup(1);

    private void resetBody(boolean visible, boolean active) {
        this.bodySprite.reset();
        this.bodySprite.setVisible(visible);
        this.bodySprite.setActive(active);
    }

    /**
     * Shows and runs the face together, or hides and stops it.
     */
    private void resetFace(boolean visible) {
        this.faceSprite.reset();
        this.faceSprite.setVisible(visible);
        this.faceSprite.setActive(visible);
    }

    /**
     * Resets the view, stores the piece and puts body and face hidden on layer 8.
     */
    public final void setup(SlotBank slots, PuyoPiece piece) {
        reset();

        this.player = piece;
        super.setSource(slots);

        this.bodySprite.setSource(slots);
        this.faceSprite.setSource(slots);

        resetBody(false, false);
        this.bodySprite.setLayer(8);

        resetFace(false);
        this.faceSprite.setLayer(8);
    }

    /**
     * Copies the piece's color index, drop point and converted offsets onto this view before
     * drawing, so the view follows the piece even without an update. A visible face is drawn in
     * place of the bare body.
     */
    @Override
    public final void render(Canvas canvas, int x, int y) {
        int drawX;
        int drawY;
        int originX;
        int originY;
        int index;
        int offsetX = CellConverter.toCellX(this.player.score + this.player.offsetZ);
        int offsetY = CellConverter.toCellY(this.player.fallSpeed);

        super.setIndex(this.player.colorIndex);
        super.setOrigin(this.player.dropX, this.player.dropY);
        super.setOffset(offsetX, offsetY);
        drawX = getOffsetX() + x;
        drawY = getOffsetY() + y;
        originX = getOriginX();
        originY = getOriginY();
        index = getIndex();
        if (isVisible()) {
            if (this.faceSprite.isVisible()) {
                this.faceSprite.render(canvas, drawX, drawY);
            } else {
                this.bodySprite.setOrigin(originX, originY);
                this.bodySprite.setIndex(index);
                this.bodySprite.render(canvas, drawX, drawY);
            }
        }
    }

    @Override
    public final void update() {
        if (isActive()) {
            int offsetY;
            this.player.isFieldFull();
            int i = this.player.color();
            // Color 0 or lock count 7 hides the piece.
            if (this.player == null || i == 0 || this.player.getLockCount() == 7) {
                super.setVisible(false);
            } else {
                super.setVisible(true);
                // The face stays up only during lock count 4.
                if (this.player.getLockCount() != 4 && this.faceSprite.isVisible()) {
                    resetFace(false);
                }
                // Only colors 1 to 6 change frames, and color 6 uses frame offset 0. The position
                // is the piece's chainBonus for colors 1 to 5 at lock counts 0, 2 and 4, and 0
                // otherwise.
                if ((i > 0 && i <= 5) || i == 6) {
                    int j = this.player.getLockCount();
                    if (i == 6) {
                        i = 0;
                    }
                    offsetY = (i > 0 && i <= 5) && (j == 0 || j == 2 || j == 4) ? this.player.chainBonus : 0;
                    // Lock count 1 uses frame 409 + color and lock count 5 uses 396 + color. The
                    // body is restarted only when its frame changes, so the animation is not reset
                    // on every call; for example, color 3 at lock count 1 uses 412.
                    if (j == 1) {
                        i += 409;
                        if (this.bodySprite.getFrameIndex() != i) {
                            resetBody(true, true);
                            this.bodySprite.setFrame(i);
                        }
                    } else if (j == 5) {
                        i += 396;
                        if (this.bodySprite.getFrameIndex() != i) {
                            resetBody(true, true);
                            this.bodySprite.setFrame(i);
                        }
                    } else if (j == 6) {
                        // Lock count 6 hides the body.
                        if (this.bodySprite.isVisible()) {
                            resetBody(false, false);
                        }
                    } else {
                        // Other lock counts show a stopped body. At position 0 with lock count 0
                        // it copies the frame and position of the shared cursor cell for this
                        // color; otherwise it uses frame 378 + color at the computed position.
                        resetBody(true, false);
                        if (offsetY == 0 && j == 0) {
                            SpriteSheet obj = Globals.renderer.cursorController.getCell(i);
                            this.bodySprite.setFrameAndPosition(obj.getFrameIndex(), obj.getPosition());
                        } else {
                            i += 378;
                            this.bodySprite.setFrameAndPosition(i, offsetY);
                        }
                        // At lock count 4 the face is started once, on frame 402, and takes the
                        // body as its child.
                        if (j == 4 && !this.faceSprite.isActive()) {
                            resetFace(true);
                            this.faceSprite.setFrameAndPosition(402, 0);
                            this.faceSprite.add(this.bodySprite);
                        }
                    }
                }
            }
            // Only the sprite that is being drawn is advanced.
            if (this.faceSprite.isActive()) {
                this.faceSprite.update();
            } else {
                this.bodySprite.update();
            }
        }
    }

    /**
     * True unless the body is on a lock-count-1 frame (409 to 414) that has not wrapped yet; a
     * running face also counts as done.
     */
    public final boolean resetState() {
        if (this.faceSprite.isActive()) {
            return true;
        }
        int j = this.bodySprite.getFrameIndex();
        return (j < 409 || 414 < j) ? true : this.bodySprite.isWrapped();
    }

    /**
     * True unless the body is on a lock-count-5 frame (396 to 401) that has not wrapped yet.
     */
    public final boolean isBodyReady() {
        int j = this.bodySprite.getFrameIndex();
        return (j < 396 || 401 < j) ? true : this.bodySprite.isWrapped();
    }

    /**
     * True when the face is stopped or has wrapped.
     */
    public final boolean isFaceReady() {
        return !this.faceSprite.isActive() ? true : this.faceSprite.isWrapped();
    }

}
