/*
 * Shows two fade sprites on one sprite-group layer list. The constructor creates the sprites once,
 * and refresh resets the group and adds them back with their starting settings. setIndicator then
 * retunes only the first sprite, and allReady reports whether both sprites pass initState. refresh
 * must run before drawing, because the sprites join the group only there.
 */
package jp.co.calvotor.puyotsu.panel;

import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.sprite.FadeSprite;

/**
 * カウンター用パネルクラス。
 */
public final class CounterPanel extends SpriteGroup {
	/** スプライトグループのレイヤー数 */
    private static final int[] levels = {
    		3,
    };
	
	/**　フェイドスプライト */
	private final FadeSprite[] panels = new FadeSprite[2];

	/**
	 * コンストラクタ
	 */
	public CounterPanel()
	{
	    // One group whose single level value is 3, taken from the levels table.
	    super(1, levels);

	    for(int i=0; i < 2; ++i) {
	        panels[i] = new FadeSprite();
	    }
	}

	/**
	 * 状態初期化
	 */
	public final void refresh() {
	    super.reset();

	    for(int i=0; i < 2; ++i) {
	        FadeSprite panel = panels[i];

	        // Each refresh resets both sprites to the same color, screen setup, zero alpha and
	        // step -32.
	        panel.setColor(0xffffff);
	        panel.initScreen();
	        panel.setAlpha(0);
	        panel.setStep(-32);
	        // Layers come out as 1 and 2, so the two sprites draw on distinct layers.
	        panel.setLayer(i+1);

	        entities[0].add(panel);
	    }
	}

	/**
	 * インジケーター表示状態設定
	 */
	public final void setIndicator(int step, int alpha) {
		// A positive step aims alpha at 255; zero or a negative step aims it at 0.
		int target = step > 0 ? 255 : 0;

		// This overrides the color that refresh set, on the first sprite only.
		panels[0].setColor(0xff000000);
		panels[0].setAlpha(alpha);
		panels[0].setTargetAlpha(target);
		panels[0].setStep(step);
	}

	/**
	 *  表示
	 */
	@Override
	public final void draw(Canvas c) {
	    super.draw(c);
	}

	/**
	 * すべての初期化状態を取得
	 */
	public final boolean allReady() {
		FadeSprite p;

		// Returns false at the first sprite whose initState is false; returns true only when both
		// pass.
		for(int i=0; i < 2; ++i) {
			p = panels[i];
			if(p.initState() == false) {
				return false;
			}
		}

		return true;
	}
}
