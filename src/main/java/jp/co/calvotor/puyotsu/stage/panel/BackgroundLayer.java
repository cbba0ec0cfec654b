/*
 * Shows one fixed background sprite. The constructor binds it to the owner's display bank, and
 * update resets it to frame 9 and makes it the only entry of the owner's foreground entity list,
 * index 0.
 */
package jp.co.calvotor.puyotsu.stage.panel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class BackgroundLayer
{
	public static final int LAYER_FOREGROUND = 0;

	private SpriteSheet[] sprite;


	public BackgroundLayer(StageScene owner)
	{
		this.sprite = new SpriteSheet[1];

		for (int i = 0; i < 1; ++i)
		{
			sprite[i] = new SpriteSheet();
			sprite[i].setSource(owner.display);
		}
	}

	public final void update(StageScene owner)
	{
		SpriteSheet sprite = this.sprite[0];

		// スプライトを作成する.
		sprite.reset();
		sprite.setFrame(9);

		// 描画リストをフラッシュする.
		EntityList entities = owner.entities[LAYER_FOREGROUND];
		// The list is reset before the add, so calling update once per frame does not pile up
		// copies of the sprite.
		entities.reset();

		// スプライトを描画リストに追加する.
		entities.add(sprite);
	}
}
