/*
 * Manages the ranking table on entity list 2. It holds ten NumberSprites, where 0-4 show the
 * scores of five ranks and 5-9 show their clear counts, plus three frame sprites. update lays them
 * all out again, and setValues fills the digits from a Ranking and picks the stage header frame.
 * update puts sprites[2] back on frame 11, so the header that setValues chooses survives only if
 * setValues runs after update.
 */
package jp.co.calvotor.puyotsu.stage.panel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.ranking.Ranking;
import jp.co.calvotor.puyotsu.sprite.NumberSprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * スコアテーブルのスプライト群を管理する.
 */
public final class ScoreDigitLayer
{
	private static final int[] digitFrames = { 8, 10, 11 };

	private SpriteSheet[] sprites;
	private NumberSprite[] digits;


	public ScoreDigitLayer(StageScene owner)
	{
		this.sprites = new SpriteSheet[3];

		for (int i = 0; i < 3; ++i)
		{
			sprites[i] = new SpriteSheet();
			sprites[i].setSource(owner.display);
		}

		this.digits = new NumberSprite[10];

		for (int i = 0; i < 10; ++i)
		{
			digits[i] = new NumberSprite();
			digits[i].setSource(owner.display);
		}
	}

	public final void update(StageScene owner)
	{
		// 描画リストをフラッシュする.
		EntityList entities = owner.entities[2];
		entities.reset();

		// Digit widths come from the string length of the largest value shown: 99999999 gives 8
		// digits for scores and 9999 gives 4 for counts.
		int scoreDigitNumber = Integer.toString(99999999).length();
		int countDigitNumber = Integer.toString(9999).length();

		// スコア・クリア回数スプライトを作成する.
		for (int i = 0; i < 10; ++i)
		{
			NumberSprite sprite = digits[i];
			// The split at 5 matches setValues, which writes score i to digits[i] and count i to
			// digits[i + 5].
			int digitNumber = (i < 5) ? scoreDigitNumber : countDigitNumber;

			sprite.reset();
			sprite.setup(15, 14, i, digitNumber, 8);
			// The digits take layers 3 to 12, which keeps them apart from the frame sprites on
			// layers 0 to 2.
			sprite.setLayer(i + 3);

			entities.add(sprite);
		}

		// ランキングテーブルに関するスプライトを作成する.
		for (int i = 0; i < 3; ++i)
		{
			SpriteSheet sprite = sprites[i];

			sprite.reset();
			sprite.setFrame(digitFrames[i]);
			sprite.setLayer(i);

			entities.add(sprite);
		}
	}

	public final void setValues(Ranking ranking, int stage)
	{
		// i runs from 0 to 4 inclusive, so the Ranking must supply five rows of score and count.
		for (int i = 0; i <= 4; ++i)
		{
			NumberSprite scoreSprite = digits[i + 0];
			NumberSprite countSprite = digits[i + 5];

			scoreSprite.clampPosition(ranking.getScore(i));
			countSprite.clampPosition(ranking.getCount(i));
		}

		// Stages 0, 1 and 2 map to frames 11, 12 and 13. Any other stage keeps the current header
		// frame, but the digits are still updated.
		switch (stage)
		{
		case 0:
			sprites[2].setFrame(11);
			break;
		case 1:
			sprites[2].setFrame(12);
			break;
		case 2:
			sprites[2].setFrame(13);
			break;
		}
	}
}
