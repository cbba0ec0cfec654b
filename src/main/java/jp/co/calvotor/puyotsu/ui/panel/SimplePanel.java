package jp.co.calvotor.puyotsu.ui.panel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * Panel shown as one still frame of animation 13, or 14 for panel index 4. It never animates, so
 * isFinished is always true.
 */
public final class SimplePanel implements PanelView {

	private static final int INDEX  = 13;
	private static final int HEADER = 6;

	private SpriteSheet[] sprites;

	public SimplePanel(GamePanel aPanel) {

		sprites	= new SpriteSheet[2];

		for ( int i = 0; i < 2; i++ ) {

			sprites[i]	= new SpriteSheet();
			sprites[i].setSource(aPanel.panels[0]);
		}
	}

	/**
	 * 簡易パネルを非表示にする。
	 */
	@Override
	public final void stop() {

		sprites[0].setVisible(false);
	}

	/**
	 * 簡易パネルの初期化を行う。
	 * @param	aList	描画オブジェクトの参照
	 * @param	aCount	フレーム添字
	 * @param	anIndex	パネルのインデックス
	 * @param	aMode	モード
	 */
	@Override
		public final void render(EntityList aList, int aCount, int anIndex, int aMode) {

		SpriteSheet pattern	= sprites[1];
		pattern.reset();
			pattern.setFrame(HEADER);

		int		index	= (anIndex == 4) ? (INDEX + 1) : INDEX;

		SpriteSheet	slot	= sprites[0];
		slot.reset();
			slot.setFrame(index);
			slot.setActive(false);
			// Here aMode is the starting frame, not a direction as in ChainPanel.
			slot.setPosition(aMode);
			slot.setLayer(0);

			aList.add(slot);

		pattern = sprites[1];
		byte[]	bytePattern	= pattern.getSource().getSecondary(pattern.getFrameIndex());

		Sprite	aSprite	= new Sprite();

		SpriteSheet.getFrameBoundsOrEmpty(aSprite, bytePattern, aCount);

		sprites[0].setOffset(aSprite.x, aSprite.y);
	}

	/**
	 * 簡易パネルのフレームを更新する。
	 * @param	aFlag	フラグ
	 */
	@Override
	public final void setState(boolean aFlag) {

		SpriteSheet slot	= sprites[0];
		int			index	= slot.getPosition();

		// true steps one frame back and stops at 0. false steps one frame forward and stops at the
		// last frame.
		slot.setPosition(aFlag ? ((index > 0) ? (index - 1) : index) : ((index < (slot.getFrameCount() - 1)) ? (index + 1) : index));
	}

	/**
	 * 簡易パネルの完了状況を返す。
	 * @return	簡易パネルの完了状況
	 */
	@Override
	public final boolean isFinished() {

		return true;
	}
}
