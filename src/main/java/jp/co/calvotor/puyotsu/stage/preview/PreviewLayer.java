/*
 * Controls the single preview sprite on the owner's entity list 0. render restarts it at frame 2,
 * makes it active and visible, and clears the finished flag. isFinished, polled through
 * PreviewScene.isReady, reports when frame 0 or 2 has played out and then switches the sprite to
 * frame 3 or 1.
 */
package jp.co.calvotor.puyotsu.stage.preview;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class PreviewLayer
{
	public static final int LAYER_PREVIEW = 0;

	private boolean finished;

	private SpriteSheet sprite;


	public PreviewLayer(PreviewScene owner)
	{
		// スプライトを作成する.
		this.sprite = new SpriteSheet();
		sprite.setSource(owner.displays[0]);
	}

	final void render(PreviewScene owner)
	{
		// スプライトを作成する.
		SpriteSheet sprite = this.sprite;

		sprite.reset();
		sprite.setFrame(2);
		sprite.setActive(true);
		sprite.setVisible(true);

		// 描画テーブルをフラッシュする.
		EntityList entities = owner.entities[LAYER_PREVIEW];
		entities.reset();

		// スプライトを表示する.
		entities.add(sprite);

		// 状態を初期化する.
		this.finished = false;
	}

	final boolean isFinished()
	{
		SpriteSheet sprite = this.sprite;
		int frame = sprite.getFrameIndex();
		// Any frame other than 0 or 2, such as 3 or 1 set below, counts as finished at once, so
		// later polls return true without changing the frame.
		if (frame == 0 || frame == 2)
		{
			// The frame counts as done when it has wrapped or has reached its last position, for
			// example position 9 of 10.
			if (sprite.isWrapped() ||
				sprite.getPosition() == sprite.getFrameCount() - 1)
			{
				// With finished false, as render leaves it, this picks frame 3.
				sprite.setFrame(finished ? 1 : 3);
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return true;
		}
	}
}
