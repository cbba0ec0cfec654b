/*
 * Base for drawable animations that keeps a screen offset, a layer, and visible and active flags:
 * render calls the subclass draw only while visible, and update calls advance only while active.
 * One engine, set through the static setEngine, is shared by every instance, and getSortKey packs
 * the layer and both offsets into a single int for ordering.
 */
package jp.co.calvotor.puyotsu.locallibrary.animation;

import jp.co.calvotor.puyotsu.app.DisplayConfigurable;
import jp.co.calvotor.puyotsu.locallibrary.draw.sort.Sortable;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;

/**
 * アニメーション描画処理抽象クラス
 */
public abstract class AnimationBase implements Sortable {

    // Viewオフセット値を提供するエンジン
    protected static DisplayConfigurable sharedEngine;
    private int offsetX;

    private int offsetY;
    /**
     * Package-private, unlike the other fields; it supplies the bits from 22 upward in the sort
     * key.
     */
    int layer;
    private boolean visible;
    private boolean active;

    public AnimationBase() {
        initState();
    }

    /**
     * 各種アニメーションの状態のリセット
     */
    private void initState() {
        offsetX = 0;
        offsetY = 0;
        visible = true;
        active = true;
        layer = 0;
    }

    /**
     * エンジンセット
     * sharedEngine 設定対象
     */
    public static final void setEngine(DisplayConfigurable engine) {
        AnimationBase.sharedEngine = engine;
    }

    protected abstract void draw(Canvas canvas, int pixelX, int pixelY);

    /**
     * Offsets are not added here; originX and originY pass straight to draw, and subclasses apply
     * the offsets themselves.
     */
    public void render(Canvas canvas, int originX, int originY)
    {
        if (visible) {
            draw(canvas, originX, originY);
        }
    }

    /**
     * アニメーションの表示有無を設定
     * visible 設定対象
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * アニメーションのオフセットXセット
     * offsetX 設定対象
     */
    public final void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * アニメーションのオフセットセット
     * offsetX offsetY 設定対象
     */
    public final void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * アニメーションのアクティブ
     * active 設定状態
     */
    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * アニメーションのレイヤー
     * layer 設定対象
     */
    public final void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * アニメーション初期化
     */
    public void reset() {
        // Puts offsets, layer and flags back to their constructor values; the engine is static and
        // stays set.
        initState();
    }

    protected abstract void advance();

    @Override
    public final int getSortKey() {
        // Each offset is shifted by 1024 into an 11-bit field, so the ordering holds while offsets
        // stay within -1024..1023; layer 1, offsetY 7, offsetX 0 gives 4194304 | 2111488 | 1024 =
        // 6306816.
        return layer << 22 | (offsetY + 1024) << 11 | (offsetX + 1024);
    }


    /**
     * アニメーションのオフセットXゲッター
     */
    public final int getOffsetX() {
        return offsetX;
    }

    /**
     * オフセットYを7に設定
     */
    public final void setDefaultOffsetY() {
        offsetY = 7;
    }

    /**
     * アニメーションのY座標ゲッター
     */
    public final int getOffsetY() {
        return offsetY;
    }


    /**
     * アニメーションの表示有無のゲッター
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * アニメーションのアクティブ状態ゲッター
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * フレーム毎のアニメーション更新処理
     */
    public void update() {
        if (active) {
            advance();
        }
    }
}
