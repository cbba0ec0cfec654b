/*
 * Plays a short frame sequence on one SpriteSheet bound to the owner's slot bank. start must run
 * first, because it resets frameIndex and the owner's entity list and then adds the sprite at the
 * first frame. Each later nextFrame call moves to the next frame only after the sprite reports
 * wrapping.
 */
package jp.co.calvotor.puyotsu.nextdisplay;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class SequenceAnimator {
    private SpriteSheet[] sprites = new SpriteSheet[1];
    private static final int[] frameTable = { 0, 1 };
    private int frameIndex;

    public SequenceAnimator(NextPieceView owner) {
        for (int i = 0; i <= 0; i++) {
            sprites[i] = new SpriteSheet();
            sprites[i].setSource(owner.sprites[i]);
        }
    }

    public final void start(NextPieceView owner) {
        frameIndex = 0;
        EntityList entities = owner.entities[0];
        entities.reset();
        SpriteSheet sprite = sprites[0];
        int tset = frameTable[frameIndex];
        sprite.reset();
        sprite.setFrame(tset);
        sprite.setActive(true);
        sprite.setVisible(true);
        sprite.setPosition(0);
        sprite.setLayer(0);
        if (entities != null) {
            entities.add(sprite);
        }
    }

    /**
     * @return true while the animation keeps playing, false after
     * the last frame has finished.
     */
    public final boolean nextFrame() {
        boolean rc = true;

        SpriteSheet sprite = sprites[0];
        if (sprite.isWrapped()) {
            // With two entries, the first wrap moves the index from 0 to 1, shows frame 1 and
            // returns true; the next wrap reaches the last index and returns false.
            if (frameIndex == frameTable.length - 1) {
                //! The last frame has finished.
                rc = false;
            } else {
                int tset = frameTable[++frameIndex];
                sprite.setFrame(tset);
            }
        }

        return rc;
    }
}
