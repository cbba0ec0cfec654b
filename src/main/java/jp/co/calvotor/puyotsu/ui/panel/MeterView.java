/*
 * Builds and drives the level meter from seven sprites read from the first SlotBank. init places
 * five of them in entity lists 0 to 3. sprites[5] and sprites[6] are never added and serve only as
 * pattern tables. setLevel moves the marker sprites[1] to a point of sprites[5]'s pattern, and
 * getPosition reads the meter's screen point from sprites[6]. setBlink and setLit switch the
 * frames of the frame and lamp sprites.
 */
package jp.co.calvotor.puyotsu.ui.panel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class MeterView {

	private SpriteSheet[] sprites;

	public MeterView(GamePanel aPanel) {

		sprites	= new SpriteSheet[7];

		for ( int i = 0; i < 7; i++ ) {

			sprites[i]	= new SpriteSheet();
			sprites[i].setSource(aPanel.panels[0]);
		}
	}

	/**
	 * メーターの画面上の座標を返す。
	 * @return	座標
	 */
	public final Sprite getPosition() {

		SpriteSheet	the_sprite	= sprites[6];
		byte[]	pattern	= the_sprite.getSource().getSecondary(the_sprite.getFrameIndex());

		Sprite	aSprite	= new Sprite();

		SpriteSheet.getFrameBoundsOrEmpty(aSprite, pattern, 0);

		// Pattern points are local; this adds the same (160, 112) shift that NextView.getCoords
		// applies.
		aSprite.x	+= 160;
		aSprite.y	+= 112;

		return aSprite;
	}

	/**
	 * メーターの初期化を行う。
	 * @param	aPanel	パネルの参照
	 */
	final void init(GamePanel aPanel) {

		SpriteSheet	the_sprite	= sprites[0];
		the_sprite.reset();
			the_sprite.setFrame(5);
			the_sprite.setActive(false);
			the_sprite.setLayer(0);

			// List 0 is drawn behind the others by GamePanel.drawAll.
			aPanel.entities[0].add(the_sprite);

		the_sprite = sprites[1];
		the_sprite.reset();
			the_sprite.setFrame(10);
			the_sprite.setActive(true);
			the_sprite.setLayer(1);

			EntityList	the_list	= aPanel.entities[3];

			the_list.add(the_sprite);

		the_sprite = sprites[2];
		the_sprite.reset();
			the_sprite.setFrame(2);
			the_sprite.setActive(true);
			the_sprite.setLayer(1);

			the_list.add(the_sprite);

		the_sprite = sprites[3];
		the_sprite.reset();
			the_sprite.setFrame(18);
			the_sprite.setPosition(0);
			the_sprite.setActive(false);
			the_sprite.setLayer(1);

			// Same frame as sprites[4] but a different position; lists 1 and 2 hold these two, and
			// setMode shows only one of those lists.
			aPanel.entities[1].add(the_sprite);

		the_sprite = sprites[4];
		the_sprite.reset();
			the_sprite.setFrame(18);
			the_sprite.setPosition(1);
			the_sprite.setActive(false);
			the_sprite.setLayer(1);

			aPanel.entities[2].add(the_sprite);

		the_sprite = sprites[5];
		the_sprite.reset();
			the_sprite.setFrame(7);

		// Must come after sprites[5] gets frame 7, since setLevel reads its pattern through that
		// frame index.
		setLevel(0);

		the_sprite = sprites[6];
		the_sprite.reset();
			the_sprite.setFrame(4);
	}

	/**
	 * メーター枠のフレームを切り替える。
	 * @param	aFlag	フラグ
	 */
	public final void setBlink(boolean aFlag) {

		// true selects position 0, false position 1.
		sprites[0].setPosition(aFlag ? 0 : 1);
	}

	/**
	 * メーターの最終レベルを設定する。
	 * @param	aValue	値
	 */
	public final void setLevel(int aValue) {

		SpriteSheet	spriteLevel	= sprites[5];
		SpriteSheet	spriteMeter	= sprites[1];

		// Level 5 hides the marker instead of looking up a point; other levels use point aValue,
		// so level 2 moves sprites[1] to point 2 of the frame-7 pattern.
		if ( aValue == 5 ) {

			spriteMeter.setVisible(false);
		}
		else {

			byte[]	pattern	= spriteLevel.getSource().getSecondary(spriteLevel.getFrameIndex());
			Sprite	aSprite	= new Sprite();

			SpriteSheet.getFrameBoundsOrEmpty(aSprite, pattern, aValue);

			spriteMeter.setOffset(aSprite.x, aSprite.y);
			spriteMeter.setVisible(true);
		}
	}

	/**
	 * メーターの表示状態を設定する。
	 * @param	aFlag	フラグ
	 */
	public final void setLit(boolean aFlag) {

		SpriteSheet	the_sprite	= sprites[2];
		// The reset clears earlier state before the lamp frame is chosen: 3 when lit, 2 when not.
		the_sprite.reset();
			the_sprite.setFrame(aFlag ? 3 : 2);
			the_sprite.setActive(true);
	}
}
