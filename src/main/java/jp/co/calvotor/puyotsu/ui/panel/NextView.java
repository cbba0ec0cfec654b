/*
 * Lays out the ten next-area cells and their optional animated panels, and gives piece screen
 * coordinates. layout resets the header and piece sprites to their pattern frames. It then walks
 * LAYOUT: each cell goes into entity list slot + 1, is placed vertically from the header's
 * pattern, and may get a ChainPanel or SimplePanel rendered into the same list. The two flags
 * shift frames and hide entries 5 and 6. Afterward setViewActive forwards state changes, updateAll
 * polls panels so they stop at their ends, and getCoords reads piece patterns.
 */
package jp.co.calvotor.puyotsu.ui.panel;

import jp.co.calvotor.puyotsu.game.Tag;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class NextView {

	private static final int CHAIN  = 1;
	private static final int SIMPLE = 2;
	/**
	 * Per cell: frame id and starting position, indexed like LAYOUT.
	 */
	private static final int[][] PIECE_INFO = {
		{ 11, 0 }, { 11, 1 }, { 11, 2 }, { 11, 3 },
		{ 12, 1 }, { 12, 2 }, { 12, 0 }, { 12, 3 },
		{ 11, 4 }, { 12, 4 }
	};

	static {
		Tag tag = Globals.tag;
	}

	/* 種類, 配置先, フレーム, パネル番号。種類 0 はパネルなし。 */
	public static final int[][] LAYOUT =	{
		{ CHAIN,  0, 0, 0 }, { CHAIN,  0, 1, 1 },
		{ CHAIN,  0, 2, 2 }, { CHAIN,  0, 3, 3 },
		{ SIMPLE, 1, 1, 4 }, { CHAIN,  1, 2, 5 },
		{ SIMPLE, 1, 0, 6 }, { 0,      1, 3, 7 },
		{ 0,      0, 4, 8 }, { 0,      1, 4, 9 }
	};

	private SpriteSheet[] cells;
		 /**
		  * Only read for its frame-6 pattern; it is never added to a list here.
		  */
		 private SpriteSheet   header;
		 /**
		  * Pattern-only sprites for getCoords, set to frames 15, 16, 17 and 8 by layout.
		  */
		 private SpriteSheet[] pieces;
		 /**
		  * Stays null for LAYOUT entries of type 0.
		  */
		 private PanelView[] views;

	/**
	 * コンストラクター。
	 * @param	aPanel	パネルの参照
	 */
	public NextView(GamePanel aPanel) {

		cells	= new SpriteSheet[10];

		for ( int i = 0; i < 10; i++ ) {

			cells[i]	= new SpriteSheet();
			cells[i].setSource(aPanel.panels[0]);
		}

		header	= new SpriteSheet();
		header.setSource(aPanel.panels[0]);

		pieces	= new SpriteSheet[4];

		for ( int i = 0; i < 4; i++ ) {

			pieces[i]	= new SpriteSheet();
			pieces[i].setSource(aPanel.panels[0]);
		}

		views	= new PanelView[10];
	}

	/**
	 * パネルを更新する。
	 */
	public final void updateAll() {

		for ( int i = 0; i < 10; i++ ) {

			if ( views[i] != null ) {

				// Called for its side effect: a ChainPanel deactivates its sprite on reaching its
				// end. The result is ignored.
				views[i].isFinished();
			}
		}
	}

	/**
	 * ネクストの初期化を行う。
	 * @param	aPanel	パネルの参照
	 * @param	aFlagA	フラグ
	 * @param	aFlagB	フラグ
	 * @param	aColors	色情報の配列の参照
	 */
	public final void layout(GamePanel aPanel, boolean aFlagA, boolean aFlagB, int[] aColors) {

		SpriteSheet	the_sprite		= header;
		SpriteSheet	the_piece_one	= pieces[0];
		SpriteSheet	the_piece_two	= pieces[1];
		SpriteSheet	the_piece_three	= pieces[2];
		SpriteSheet	the_piece_four	= pieces[3];

		the_sprite.reset();
			the_sprite.setFrame(6);

		the_piece_one.reset();
			the_piece_one.setFrame(15);

		the_piece_two.reset();
			the_piece_two.setFrame(16);

		the_piece_three.reset();
			the_piece_three.setFrame(17);

		the_piece_four.reset();
			the_piece_four.setFrame(8);

		for ( int i = 0; i < 10; i++ ) {

			int	view_index	= LAYOUT[i][0];
			int	slot		= LAYOUT[i][1];
			int	frame		= LAYOUT[i][2];
			int	panel		= LAYOUT[i][3];
			// aColors needs at least ten entries.
			int	color		= aColors[i];

			SpriteSheet	the_slot	= cells[i];

			the_slot.reset();
				the_slot.setFrame(PIECE_INFO[i][0]);
				the_slot.setPosition(PIECE_INFO[i][1]);
				the_slot.setActive(false);
				the_slot.setLayer(4);

				// Slot 0 goes to list 1 and slot 1 to list 2, the pair setMode switches between.
				EntityList	the_panel	= aPanel.entities[slot + 1];

				the_panel.add(the_slot);

			int	shown_frame	= frame;

			// Without aFlagB, slot-1 frames 1 to 3 move up one, matching entry 6 (frame 0) being
			// hidden below; entry 5 then shows frame 1.
			if ( aFlagB == false && slot == 1 && frame > 0 &&  frame <= 3 ) {

				shown_frame--;
			}

			// With aFlagA, entry 7 (frame 3) moves up again, filling the place of the hidden entry
			// 5; with both flags it goes from 3 to 1.
			if ( aFlagA == true && slot == 1 && frame == 3 ) {

				shown_frame--;
			}

			SpriteSheet	spriteHeader	= header;
			SpriteSheet	spriteSlot		= cells[i];

			byte[]	pattern	= spriteHeader.getSource().getSecondary(spriteHeader.getFrameIndex());

			Sprite	aSprite	= new Sprite();

			SpriteSheet.getFrameBoundsOrEmpty(aSprite, pattern, shown_frame);

			// Only y is taken from the pattern; x stays 0.
			spriteSlot.setOffset(0, aSprite.y);

			if ( view_index == CHAIN ) {

				views[i] = new ChainPanel(aPanel);
			}
			else if ( view_index == SIMPLE ) {

				views[i] = new SimplePanel(aPanel);
			}

			if ( view_index == CHAIN || view_index == SIMPLE ) {

				// The colour value becomes aMode: the start end for a ChainPanel, the start
				// position for a SimplePanel.
				views[i].render(the_panel, shown_frame, panel, color);
			}
		}

		if ( aFlagB == false ) {

			views[6].stop();
			cells[6].setVisible(false);
		}

		if ( aFlagA == true ) {

			views[5].stop();
			cells[5].setVisible(false);
		}

		// List 2 starts inactive until setMode shows it.
		aPanel.entities[2].setActive(false);
	}

	/**
	 * パネルの更新を行う。
	 * @param	anIndex	インデックス
	 * @param	aFlag	フラグ
	 */
	public final void setViewActive(int anIndex, boolean aFlag) {

		if ( views[anIndex] != null ) {

			views[anIndex].setState(aFlag);
		}
	}

	/**
	 * 座標を計算し返す。
	 * @param	anIndex	インデックス
	 * @param	aFlag	フラグ
	 * @param	aType	種類
	 */
	public final Sprite getCoords(int anIndex, boolean aFlag, int aType) {

		Sprite	aSprite	= null;

		// Type 0 reads pieces[0]; type 1 reads pieces[1] or pieces[2] by flag; type 2 reads
		// pieces[3]. Any other type returns null.
		if ( aType == 0 ) {

			SpriteSheet	the_sprite	= pieces[0];
			byte[]	bytePattern	= the_sprite.getSource().getSecondary(the_sprite.getFrameIndex());

			aSprite	= new Sprite();

			SpriteSheet.getFrameBoundsOrEmpty(aSprite, bytePattern, anIndex);

			aSprite.x	+= 160;
			aSprite.y	+= 112;
		}
		else if ( aType == 1 ) {

			SpriteSheet	the_sprite	= pieces[aFlag ? 1 : 2];
			byte[]	bytePattern	= the_sprite.getSource().getSecondary(the_sprite.getFrameIndex());

			aSprite	= new Sprite();

			SpriteSheet.getFrameBoundsOrEmpty(aSprite, bytePattern, anIndex);

			aSprite.x	+= 160;
			aSprite.y	+= 112;
		}
		else if ( aType == 2 ) {

			SpriteSheet	the_sprite	= pieces[3];
			byte[]	bytePattern	= the_sprite.getSource().getSecondary(the_sprite.getFrameIndex());

			aSprite	= new Sprite();

			// Two points per index: anIndex 3 with aFlag false reads point 7.
			SpriteSheet.getFrameBoundsOrEmpty(aSprite, bytePattern, (anIndex * 2) + (aFlag ? 0 : 1));

			aSprite.x	+= 160;
			aSprite.y	+= 112;
		}

		return aSprite;
	}
}
