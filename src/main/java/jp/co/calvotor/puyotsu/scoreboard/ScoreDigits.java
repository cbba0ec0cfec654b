/*
 * Builds the scoreboard's entity list 2 from ten NumberSprites and three SpriteSheets, 13 entries,
 * which matches the list's size. apply lays them out: sprites 0–4 get an 8-digit width for scores
 * and sprites 5–9 a 4-digit width for counts. setScore fills these from a Ranking and switches the
 * third sheet's frame according to the row.
 */
package jp.co.calvotor.puyotsu.scoreboard;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.ranking.Ranking;
import jp.co.calvotor.puyotsu.sprite.NumberSprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * エントリーを数字で表す SpriteSheet の作成と登録を行う.
 */
public final class ScoreDigits {
    private SpriteSheet[] sprites;
    private NumberSprite[] digitSprites;

    private final static int[]frameIds = {
        2, 4, 5
    };

    public ScoreDigits(ScoreBoard owner) {
        sprites = new SpriteSheet[3];
        for (int i = 0; i < 3; i++) {
            sprites[i] = new SpriteSheet();
            sprites[i].setSource(owner.partsGroup);
        }

        digitSprites = new NumberSprite[10];
        for (int i = 0; i < 10; i++) {
            digitSprites[i] = new NumberSprite();
            digitSprites[i].setSource(owner.partsGroup);
        }
    }

    public final void apply(ScoreBoard owner) {
        int seq = 2;
        EntityList entities = owner.entities[seq++];
        entities.reset();

        // The string lengths give the widths: "99999999" has 8 characters and "9999" has 4.
        int longLength = Integer.toString(99999999).length();
        int shortLength = Integer.toString(9999).length();
        for (int i = 0; i < 10; i++) {
            NumberSprite sprite = digitSprites[i];
            int length = (i < 5) ? longLength : shortLength;
            sprite.reset();
            sprite.setup(9, 8, i, length, 8);
            // Number sprites take layers 3 to 12 and the sheets take 0 to 2, so no two entries in
            // the list share a layer.
            sprite.setLayer(i + 3);
            entities.add(sprite);
        }

        for (int i = 0; i < 3; i++) {
            SpriteSheet sprite = sprites[i];
            sprite.reset();
            sprite.setFrame(frameIds[i]);
            sprite.setLayer(i);
            entities.add(sprite);
        }
    }

    public final void setScore(Ranking ranking, int seq) {
        // Entry i gives digitSprites[i] its score and digitSprites[i + 5] its count; for example,
        // i = 2 fills sprites 2 and 7.
        for (int i = 0; i <= 4; i++) {
            NumberSprite tenThousand = digitSprites[i + 0];
            NumberSprite hundreds = digitSprites[i + 5];
            tenThousand.clampPosition(ranking.getScore(i));
            hundreds.clampPosition(ranking.getCount(i));
        }

        switch (seq) {
        case 0:
            sprites[2].setFrame(5);
            break;
        case 1:
            sprites[2].setFrame(6);
            break;
        case 2:
            sprites[2].setFrame(7);
            break;
        }
    }
}
