/*
 * Pairs an integer count with two sprite objects built from one slot of a SlotBank. The count is
 * only set, cleared and read, and load never touches it. load fetches the secondary data of slot
 * index+325 and decodes its frame bounds into buffer. It then points sprite at the same bank and
 * frame number. The constructor creates both sprite objects, so the getters never return null, but
 * the objects hold no frame until load has run.
 */
package jp.co.calvotor.puyotsu.game.progress;

import jp.co.calvotor.puyotsu.sprite.SpriteSheet;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;

/**
 * カウンタークラス.
 */
public final class Counter {

	/** インデックス */
	private int index;

	/** カウント値 */
    private int count;

	/** スプライトバッファ */
    private Sprite buffer;

	/** フィールド枠のスプライト */
    private SpriteSheet sprite;

    /**
     * コンストラクタ
     */
    public Counter(int index) {
    	super();

    	/* インデックス, カウンター用にコピー */
        this.index = index;

		/* スプライトバッファを構築 */
        this.buffer = new Sprite();
        this.sprite = new SpriteSheet();
    }

    /**
     * カウントをクリア
     */
    public final void reset() {
		this.count = 0;
    }

    /**
     * カウントを設定
     */
    public final void setCount(int count) {
		this.count = count;
    }

	/**
	 * スプライトにフレーム画像をロード
	 */
    public final void load(SlotBank slotBank) {

        /* 指定スロットデータを取得 */
    	byte data[] = slotBank.getSecondary(index+325);

		/* フレーム画像復元 */
		SpriteSheet.getFrameBounds(this.buffer, data, 0);

		/* 同じフレームをスプライトに設定 */
		this.sprite.setSource(slotBank);
		// The frame number uses the same index+325 as the slot read above, so buffer and sprite
		// describe the same slot.
		this.sprite.setFrame(index+325);
    }

    /**
     * カウント値を取得
     * @return カウント値
     */
    public final int getCount() {
    	return this.count;
    }

    /**
     * @return スプライトクラスを取得
     */
    public final Sprite getBuffer() {
    	return this.buffer;
    }

    /**
     * @return フィールド枠のスプライトを取得
     */
    public final SpriteSheet getSprite() {
    	return this.sprite;
    }
}
