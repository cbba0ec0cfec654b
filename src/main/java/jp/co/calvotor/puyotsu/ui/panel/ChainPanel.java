/*
 * Plays one chain-count panel sprite from one end of its frames to the other. render adds the
 * sprite to a list at a point read from a pattern sprite and picks the starting end from aMode.
 * setState then starts playback toward the other end, and isFinished stops the sprite once it
 * arrives. The flipped field ties these calls together.
 */
package jp.co.calvotor.puyotsu.ui.panel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class ChainPanel implements PanelView {

	/**
	 * Frame id given to the drawn panel sprite sprites[0].
	 */
	private static final int INDEX     = 9;

	/**
	 * Index 0 is the drawn panel sprite; index 1 is never added to a list and only supplies the
	 * frame-6 pattern used for positioning.
	 */
	private SpriteSheet[] sprites;
		 /**
		  * Which end the panel is at or heading to: true means frame 0, false means the last
		  * frame.
		  */
		 private boolean flipped;

	public ChainPanel(GamePanel aPanel) {

		sprites	= new SpriteSheet[2];

		for ( int i = 0; i < 2; i++ ) {

			sprites[i]	= new SpriteSheet();
			// Both sprites read from the first SlotBank, which GamePanel creates before any panel
			// can be built.
			sprites[i].setSource(aPanel.panels[0]);
		}
	}

	/**
	 * 連鎖数表示を非表示にする。
	 */
	@Override
	public final void stop() {

		sprites[0].setVisible(false);
	}

	/**
	 * 連鎖数表示の初期化を行う。
	 * @param	aList	描画オブジェクトの参照
	 * @param	aCount	フレーム添字
	 * @param	anIndex	パネルのインデックス
	 * @param	aMode	モード
	 */
	@Override
		public final void render(EntityList aList, int aCount, int anIndex, int aMode) {

		// Frame 6 is the same pattern NextView's header uses, so cell and panel positions come
		// from one table.
		SpriteSheet pattern	= sprites[1];
		pattern.reset();
			pattern.setFrame(6);

		SpriteSheet	chain	= sprites[0];
		chain.reset();
			chain.setFrame(INDEX);
			// Stays inactive so it rests on its starting frame until setState activates it.
			chain.setActive(false);
			chain.setLayer(0);

			aList.add(chain);

		pattern = sprites[1];
		// The position is frame aCount of animation 6's pattern. getFrameBoundsOrEmpty writes x and y
		// into aSprite.
		byte[]	bytePattern	= pattern.getSource().getSecondary(pattern.getFrameIndex());

		Sprite	aSprite	= new Sprite();

		SpriteSheet.getFrameBoundsOrEmpty(aSprite, bytePattern, aCount);

		sprites[0].setOffset(aSprite.x, aSprite.y);

		// Only aMode 0 starts at frame 0; any other value starts at the last frame, for example
		// position 4 on a five-frame sheet.
		flipped = (aMode == 0) ? true : false;

		chain.setPosition(flipped ? 0 : (chain.getFrameCount() - 1));
	}

	/**
	 * 連鎖数表示のフレームを更新する。
	 * @param	aFlag	フラグ
	 */
	@Override
	public final void setState(boolean aFlag) {

		// The sprite only moves when the flag points away from the current end; a repeated flag
		// leaves it untouched.
		if ( !aFlag && flipped ) {

			sprites[0].setActive(true);
			sprites[0].setReverse(false);
			flipped = false;
		}
		else if ( aFlag && !flipped ) {

			sprites[0].setActive(true);
			sprites[0].setReverse(true);
			flipped = true;
		}
	}

	/**
	 * 連鎖数表示の完了状況を返す。
	 * @return	連鎖数表示の完了状況
	 */
	@Override
	public final boolean isFinished() {

		boolean	done	= false;

		SpriteSheet	chain	= sprites[0];

		// Done once playback has reached the end it was heading for; deactivating it there keeps
		// it from moving on.
		if ( chain.isReverse() == false && chain.getPosition() == (chain.getFrameCount() - 1) ) {

			chain.setActive(false);

			done	= true;
		}
		else if ( chain.isReverse() == true && chain.getPosition() == 0 ) {

			chain.setActive(false);

			done	= true;
		}
		else {

			done	= false;
		}

		return done;
	}
}
