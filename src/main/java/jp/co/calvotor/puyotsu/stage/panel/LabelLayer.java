/*
 * Owns the single label sprite drawn on entity list 3. update restarts the label at frame 16.
 * blink, which the scene calls on each tick, moves it on to frame 17 once frame 16 has wrapped.
 */
package jp.co.calvotor.puyotsu.stage.panel;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class LabelLayer
{
	public static final int LAYER_LABEL = 3;

	private SpriteSheet[] sprite;


	public LabelLayer(StageScene owner)
	{
		this.sprite = new SpriteSheet[1];

		for (int i = 0; i < 1; ++i)
		{
			sprite[i] = new SpriteSheet();
			sprite[i].setSource(owner.display);
		}
	}

	/**
	 * ラベルがフレーム16で一巡していればフレーム17に切り替える.
	 */
	public final void blink()
	{
		SpriteSheet label = sprite[0];
		if (label.getFrameIndex() == 16 && label.isWrapped())
		{
			label.setFrame(17);
		}
	}

	public final void update(StageScene owner)
	{
		// 描画リストをフラッシュする.
		EntityList entities = owner.entities[LAYER_LABEL];
		entities.reset();

		// ラベルスプライトを作成する.
		SpriteSheet label = sprite[0];
		label.reset();
		// After this reset, blink must wait for frame 16 to wrap again before it switches to 17.
		label.setFrame(16);

		// ラベルスプライトを描画リストに追加する.
		entities.add(label);
	}
}
