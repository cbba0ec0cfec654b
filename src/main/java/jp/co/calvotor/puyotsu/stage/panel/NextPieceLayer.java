/*
 * Draws the next-piece panel on entity list 1. On each update it adds the fixed background frame
 * 18 first, then one picture frame picked at random from pieceIds. Both sprites share the owner's
 * display bank.
 */
package jp.co.calvotor.puyotsu.stage.panel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;
import jp.co.calvotor.puyotsu.util.math.Random;

public final class NextPieceLayer
{
	public static final int LAYER_NEXT_FOREGROUND = 1;

	/**
	 * There are 32 entries here, so the random pick must return an index from 0 to 31.
	 */
	private static final int[] pieceIds =
	{
		0x13, 0x14, 0x15,
		0x16, 0x17, 0x18,
		0x19, 0x1A, 0x1B,
		0x1C, 0x1E, 0x1F,
		0x21, 0x23, 0x25,
		0x26, 0x27, 0x28,
		0x29, 0x2A, 0x2B,
		0x2C, 0x2D, 0x2E,
		0x2F, 0x30, 0x31,
		0x32, 0x33, 0x35,
		0x36, 0x37,
	};

	private SpriteSheet[] sprites;


	public NextPieceLayer(StageScene owner)
	{
		this.sprites = new SpriteSheet[2];

		for (int i = 0; i < 2; ++i)
		{
			sprites[i] = new SpriteSheet();
			sprites[i].setSource(owner.display);
		}
	}

	public final void update(StageScene owner)
	{
		// 描画リストをフラッシュする.
		EntityList entities = owner.entities[LAYER_NEXT_FOREGROUND];
		entities.reset();

		// 背景スプライトを作成する.
		SpriteSheet background = sprites[0];
		background.reset();
		background.setFrame(18);

		// 背景スプライトを描画リストに追加する.
		entities.add(background);

		// ランダムな画像を選択する.
		int frameIndex = Random.nextInt(pieceIds.length);

		// 画像スプライトを作成する.
		SpriteSheet piece = sprites[1];
		piece.reset();
		// The index maps directly to a frame: 0 gives frame 0x13 and 31 gives 0x37. A new pick is
		// made on every update, so the picture can change each time prepare runs.
		piece.setFrame(pieceIds[frameIndex]);

		// 画像スプライトを描画リストに追加する.
		entities.add(piece);
	}
}
