package jp.co.calvotor.puyotsu.ui.panel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * digits[0] is the header animation, and digits[1] is shown once it ends. digits[2] only supplies
 * a position.
 */
public final class ScoreView {

	private static final int[] FRAMES = { 6, 7, 8, 9, 10, 11, 12 };

	private SpriteSheet[] digits;

	public ScoreView(GamePanel aPanel) {

		digits	= new SpriteSheet[3];

		for ( int i = 0; i < 3; i++ ) {

			digits[i]	= new SpriteSheet();
			digits[i].setBank(aPanel.panels[1]);
		}
	}

	/**
	 * スコアパネルの表示フレームを設定する。
	 * @param	aFrame	フレーム添字
	 */
	public final void showFrame(int aFrame) {

		// aFrame indexes FRAMES, so it must be 0 to 6.
		digits[0].setAnimation(FRAMES[aFrame]);
		digits[0].setAnimating(true);
		// Hidden until isComplete sees the header reach its last frame.
		digits[1].setAnimating(false);
		digits[1].setVisible(false);
	}

	/**
	 * スコアの初期化を行う。
	 * @param	aPanel	パネルの参照
	 */
	final void init(GamePanel aPanel) {

		int		index	= 0;

				// Starts on FRAMES[0], animation 6.
				index	= FRAMES[index];

		int		pattern	= 1;

		SpriteSheet	the_header	= digits[0];
		the_header.reset();
			the_header.setAnimation(index);
			the_header.setAnimating(true);
			the_header.setLayer(0);

			EntityList	the_list	= aPanel.entities[4];
				 the_list.add(the_header);

		SpriteSheet	the_sprite	= digits[2];
		the_sprite.reset();
			the_sprite.setAnimation(pattern);

		byte[]	bytePattern	= the_sprite.getPatternSet().getPattern(pattern);

		Sprite	aSprite	= new Sprite();

		SpriteSheet.drawFrameOrNone(aSprite, bytePattern, 0);

		the_sprite	= digits[1];
		the_sprite.reset();
			the_sprite.setAnimation(0);
			the_sprite.setAnimating(false);
			the_sprite.setVisible(false);
			the_sprite.setLayer(1);

			the_list.add(the_sprite);
			// Position is frame 0 of animation 1, read through digits[2].
			the_sprite.setPosition(aSprite.x, aSprite.y);
	}

	/**
	 * スコア表示の完了状況を返す。
	 * @return	完了状況
	 */
	public final boolean isComplete() {

		boolean	done	= false;

		// While the header stays on its last frame, each call restarts the follow-up from frame 0
		// and shows it.
		if ( digits[0].getFrame() == (digits[0].getFrameCount() - 1) ) {

			digits[1].setFrame(0);
			digits[1].setAnimating(true);
			digits[1].setVisible(true);

			done	= true;
		}
		else {

			done	= false;
		}

		return done;
	}
}
