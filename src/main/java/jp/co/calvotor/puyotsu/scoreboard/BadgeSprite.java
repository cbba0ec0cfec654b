/*
 * Places a single sprite showing frame 1 into the scoreboard's entity list 4, which
 * ScoreBoard.draw renders last, at depth 0.
 */
package jp.co.calvotor.puyotsu.scoreboard;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * バッジを表す SpriteSheet の作成と登録を行う.
 */
public final class BadgeSprite {
    private SpriteSheet[] sprites;

    private final static int[] frameId = {
        1
    };

    public BadgeSprite(ScoreBoard owner) {
        sprites = new SpriteSheet[1];
        for (int i = 0; i <= 0; i++) {
            sprites[i] = new SpriteSheet();
            sprites[i].setSource(owner.partsGroup);
        }
    }

    /**
     * Called from ScoreBoard.startAnimation; the list is reset before the sprite is added to it.
     */
    public final void apply(ScoreBoard owner) {
        int seq = 4;
        EntityList entities = owner.entities[seq++];
        entities.reset();

        for (int i = 0; i <= 0; i++) {
            SpriteSheet sprite = sprites[i];
            sprite.reset();
            sprite.setFrame(frameId[i]);
            sprite.setLayer(0);
            entities.add(sprite);
        }
    }
}
