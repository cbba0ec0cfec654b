/*
 * Drives the score panel from three sprites read from the second SlotBank. init adds digits[0] and
 * a hidden digits[1] to list 4, placing digits[1] from the pattern of digits[2], which is never
 * added. showFrame switches the header animation and hides digits[1]. isComplete reveals digits[1]
 * once the header reaches its last frame.
 */
package jp.co.calvotor.puyotsu.ui.panel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class ScoreView {

	/**
	 * Header frame ids; showFrame accepts aFrame 0 to 6.
	 */
	private static final int[] FRAMES = { 6, 7, 8, 9, 10, 11, 12 };

	private SpriteSheet[] digits;

	public ScoreView(GamePanel aPanel) {

		digits	= new SpriteSheet[3];

		for ( int i = 0; i < 3; i++ ) {

			digits[i]	= new SpriteSheet();
			digits[i].setSource(aPanel.panels[1]);
		}
	}

	/**
	 * スコアパネルの表示フレームを設定する。
	 * @param	aFrame	フレーム添字
	 */
	public final void showFrame(int aFrame) {

		digits[0].setFrame(FRAMES[aFrame]);
		digits[0].setActive(true);
		digits[1].setActive(false);
		digits[1].setVisible(false);
	}

	/**
	 * スコアの初期化を行う。
	 * @param	aPanel	パネルの参照
	 */
	final void init(GamePanel aPanel) {

		int		index	= 0;

				// Index 0 gives the header frame 6.
				index	= FRAMES[index];

		int		pattern	= 1;

		SpriteSheet	the_header	= digits[0];
		the_header.reset();
			the_header.setFrame(index);
			the_header.setActive(true);
			the_header.setLayer(0);

			EntityList	the_list	= aPanel.entities[4];
				 the_list.add(the_header);

		SpriteSheet	the_sprite	= digits[2];
		the_sprite.reset();
			the_sprite.setFrame(pattern);

		// Reads pattern 1 directly rather than through getFrameIndex.
		byte[]	bytePattern	= the_sprite.getSource().getSecondary(pattern);

		Sprite	aSprite	= new Sprite();

		SpriteSheet.getFrameBoundsOrEmpty(aSprite, bytePattern, 0);

		the_sprite	= digits[1];
		the_sprite.reset();
			the_sprite.setFrame(0);
			the_sprite.setActive(false);
			the_sprite.setVisible(false);
			the_sprite.setLayer(1);

			the_list.add(the_sprite);
			the_sprite.setOffset(aSprite.x, aSprite.y);
	}

	/**
	 * スコア表示の完了状況を返す。
	 * @return	完了状況
	 */
	public final boolean isComplete() {

		boolean	done	= false;

		// When the header sits on its last frame, digits[1] restarts at position 0 and is shown.
		// This is repeated on each call that finds it there.
		if ( digits[0].getPosition() == (digits[0].getFrameCount() - 1) ) {

			digits[1].setPosition(0);
			digits[1].setActive(true);
			digits[1].setVisible(true);

			done	= true;
		}
		else {

			done	= false;
		}

		return done;
	}
}
