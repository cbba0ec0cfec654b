/*
 * Puts a single sprite showing frame 10 into the scoreboard's entity list 3, which ScoreBoard.draw
 * renders at depth -100 after the digits list.
 */
package jp.co.calvotor.puyotsu.scoreboard;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * SpriteSheet の作成と登録を行う.
 */
public final class TimerSprite {
    private SpriteSheet[] sprite;

    public TimerSprite(ScoreBoard owner) {
        sprite = new SpriteSheet[1];
        for (int i = 0; i <= 0; i++) {
            sprite[i] = new SpriteSheet();
            sprite[i].setSource(owner.partsGroup);
        }
    }

    /**
     * Called by ScoreBoard.startAnimation after the digits helper and before the badge.
     */
    public final void apply(ScoreBoard owner) {
        int seq = 3;
        SpriteSheet sprite = this.sprite[0];
        EntityList entities = owner.entities[seq++];
        entities.reset();
        sprite.reset();
        sprite.setFrame(10);
        entities.add(sprite);
    }
}
