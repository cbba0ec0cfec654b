/*
 * Drives three cursor sprites on the owner's entity list 4. update resets each sprite to its base
 * frame from cursorFrames and gives it its own index as its layer. setState then swaps the frames
 * of the second and third sprites for state 0 or 1.
 */
package jp.co.calvotor.puyotsu.stage.panel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class CursorLayer
{
	private static final int[] cursorFrames = { 62, 56, 59 };

	private SpriteSheet[] sprites;


	public final void setState(int state)
	{
		// Any state other than 0 or 1 leaves both frames unchanged.
		switch (state)
		{
		case 0:
			sprites[1].setFrame(57);
			sprites[2].setFrame(59);
			break;
		case 1:
			sprites[1].setFrame(56);
			sprites[2].setFrame(60);
			break;
		}
	}

	public final void update(StageScene owner)
	{
		// 描画リストをフラッシュする.
		EntityList entities = owner.entities[4];
		entities.reset();

		// カーソルスプライトを作成する.
		for (int i = 0; i < 3; ++i)
		{
			SpriteSheet sprite = sprites[i];

			sprite.reset();
			// This overwrites any frame chosen by setState, so setState only shows if it is called
			// after update.
			sprite.setFrame(cursorFrames[i]);
			sprite.setLayer(i);

			entities.add(sprite);
		}
	}
}
