/*
 * Keeps one icon sprite bound to the owner's display bank. On update it clears entity list 4 and
 * adds that sprite, using the frame from layerIds and a layer equal to the sprite's index.
 */
package jp.co.calvotor.puyotsu.stage.panel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class IconLayer
{
	private static final int[] layerIds = { 5 };

	private SpriteSheet[] sprites;


	public IconLayer(StageScene owner)
	{
		this.sprites = new SpriteSheet[1];

		for (int i = 0; i < 1; ++i)
		{
			sprites[i] = new SpriteSheet();
			sprites[i].setSource(owner.display);
		}
	}

	public final void update(StageScene owner)
	{
		// 描画リストをフラッシュする.
		EntityList entities = owner.entities[4];
		entities.reset();

		// アイコンスプライトを作成する.
		for (int i = 0; i < 1; ++i)
		{
			SpriteSheet sprite = sprites[i];

			sprite.reset();
			// layerIds needs one entry per sprite, so adding a sprite without adding an entry
			// throws ArrayIndexOutOfBoundsException here.
			sprite.setFrame(layerIds[i]);
			sprite.setLayer(i);

			entities.add(sprite);
		}
	}
}
