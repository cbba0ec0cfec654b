/*
 * Starts a two-layer sprite at a clamped cell offset. The sheet plays frame 349 through
 * SlideSprite's directional start, while a child background holds frame 350 still, at a position
 * chosen from the frame count. start resets both layers first, so calling it again restarts the
 * effect.
 */
package jp.co.calvotor.puyotsu.effect2;

import jp.co.calvotor.puyotsu.engine.random.CellConverter;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class FadeTransition extends SlideSprite {
    private SpriteSheet background = new SpriteSheet();

    public FadeTransition() {
        super(1);
    }

    public final void start(SlotBank bank, int direction, int x, int y, int frames) {
        int span;
        int offsetCx;
        span = frames - 1;
        reset();
        setSource(bank);
        background.setSource(bank);
        // By precedence this is (x + 1 - 1) << 17, that is x shifted left by 17 before conversion.
        offsetCx = CellConverter.toCellX(x + 1 - 1 << 17);
        // When frames is up to 10, the offset may go up to 8 cells past 0; longer runs stop at 0.
        // Example with direction 0 and offset minus 12: frames 5 gives minus 8, and frames 20
        // gives 0.
        if (direction == 0) {
            if (span <= 9) {
                if (offsetCx < -8) {
                    offsetCx = -8;
                }
            } else if (offsetCx < 0) {
                offsetCx = 0;
            }
        } else {
            if (span <= 9) {
                if (offsetCx > 8) {
                    offsetCx = 8;
                }
            } else if (offsetCx > 0) {
                offsetCx = 0;
            }
        }
        setOffset(offsetCx, CellConverter.toCellY(y + 3 - 3 << 17));
        setFrame(349);
        background.setFrame(350);
        // The background position is frames minus 1, held in 0 to 39: frames 0 gives 0 and frames
        // 100 gives 39.
        if (span < 0) {
            span = 0;
        } else if (span > 39) {
            span = 39;
        }
        background.setPosition(span);
        startWithDirection(2, false);
        // Inactive but visible, so the background shows one fixed frame.
        background.setActive(false);
        background.setVisible(true);
        add(background);
    }

    @Override
    public final void reset() {
        super.reset();
        background.reset();
    }
}
