/*
 * Puts a single sprite showing frame 3 into the scoreboard's entity list 0, the first list that
 * ScoreBoard.draw renders, at depth -200.
 */
package jp.co.calvotor.puyotsu.scoreboard;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * エントリーを表す SpriteSheet の作成と登録を行う.
 */
public final class StaticLabel {
    private SpriteSheet[] sprite;

    public StaticLabel(ScoreBoard owner) {
        sprite = new SpriteSheet[1];
        for (int i = 0; i <= 0; i++) {
            sprite[i] = new SpriteSheet();
            sprite[i].setSource(owner.partsGroup);
        }
    }

    /**
     * Called by ScoreBoard.startAnimation before any other helper.
     */
    public final void apply(ScoreBoard owner) {
        int seq = 0;
        SpriteSheet sprite = this.sprite[0];
        sprite.reset();
        sprite.setFrame(3);
        EntityList entities = owner.entities[seq++];
        entities.reset();
        entities.add(sprite);
    }
}
