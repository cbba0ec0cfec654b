/*
 * Frame animation over a SlotBank: setFrame pulls one byte record from the bank and lets the
 * subclass decode its first-frame and frame-count values, advance moves a position cursor on each
 * active update, and draw adds the offsets and half the engine's display size before handing
 * everything to drawFrame. setSource must come before setFrame, and AnimationBase.setEngine before
 * the first draw. setPosition and clampPosition keep position, loopCount and wrapped consistent
 * with each other.
 */
package jp.co.calvotor.puyotsu.locallibrary.animation;

import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;

/**
 * フレームアニメーション処理の基底クラス
 */
@SuppressWarnings({ "GetterSetterJustification", "MagicNumber", "CallToCollectionRemoveAllWithoutChecks", "CallToIteratorRemoveWithoutChecks", "NestedAssignment" })
public abstract class FrameAnimation extends AnimationBase {

    // 遅延カウンタの基準値 (1 から 20 までのすべての数で割り切れる)
    private static int loopThreshold = 232792560;

    // アニメーションの基点となる倍率
    protected int originX;
    protected int originY;

    // フレームデータのバンク
    private SlotBank source;

    // 表示するフレーム番号
    private int frameIndex;

    // フレームカウントデータ
    private int firstFrame;
    private int frameCount;

    // Counts passes past either end: setPosition adds one on overflow and subtracts one on
    // underflow, and clampPosition zeroes it when it pins the position.
    private int loopCount;

    // アニメーションの現在のポジション
    private int position;

    // Only used when speed is negative; each update adds loopThreshold / -speed until it reaches
    // loopThreshold, and then the position steps.
    private int delayCounter;
    // Private and only ever assigned 0, so advance always takes its first branch and moves one
    // position per update.
    private int speed;
    private int totalTicks;

    private boolean wrapped;
    private boolean reverse;

    /**
     * アニメーション初期化
     */
    public FrameAnimation() {
        resetState();
    }

    // Stores direction as the new loopCount; when firstFrame equals frameCount and direction is
    // nonzero, pins position to the last frame (forward) or 0 (backward), clears loopCount and
    // marks wrapped, otherwise clears wrapped. With both values 0, a forward overflow gives
    // position 0.
    private void clampPosition(int direction) {

        loopCount = direction;

        if (firstFrame == frameCount) {

            // ループ上限を越えた場合
            if (direction > 0) {

                loopCount = 0;
                position = frameCount != 0 ? frameCount - 1 : 0;
                wrapped = true;
                return;

            // ループ下限を越えた場合
            }
            else if (direction < 0) {

                loopCount = 0;
                position = 0;
                wrapped = true;
                return;
            }
        }

        wrapped = false;
    }

    private void resetState() {
        frameIndex = 0;
        firstFrame = 0;
        frameCount = 0;

        loopCount = 0;
        position = 0;
        delayCounter = 0;

        speed = 0;
        totalTicks = 0;

        wrapped = false;
        reverse = false;

        originX = 4096;
        originY = 4096;
    }

    /**
     * フレームの先頭を取得
     */
    public abstract int parseFirstFrame(byte[] data);

    /**
     * フレームデータのバンクを取得
     */
    public final SlotBank getSource() {
        return source;
    }

    /**
     * 現在のアニメーションのフレームを変更
     * @param frameIndex 変更するフレーム番号
     */
    public final void setFrame(int frameIndex) {

        // Reads the record before touching any field; source must already be set.
        byte[] data = source.getSecondary(frameIndex);

        this.frameIndex = frameIndex;
        firstFrame = parseFirstFrame(data);
        frameCount = parseFrameCount(data);

        loopCount = 0;
        position = 0;
        wrapped = false;
        reverse = false;
    }

    /**
     * 現在のアニメーションのフレームと座標のポジションを変更
     * @param frameIndex
     * @param position
     */
    public final void setFrameAndPosition(int frameIndex, int position) {

        setFrame(frameIndex);
        // Direction 0 never pins, so this only zeroes loopCount and clears wrapped before the
        // position is applied.
        clampPosition(0);
        setPosition(position);
    }

    /**
     * アニメーションのフレームデータのバンクをセットする
     * @param slotBank
     *            フレームデータのバンク
     */
    public final void setSource(SlotBank slotBank) {
        source = slotBank;
    }

    /**
     * アニメーションフレームを描画
     * @param c
     *            描画オブジェクト
     * @param pixelX
     *            描画X座標
     * @param pixelY
     *            描画Y座標
     */
    @Override
    protected void draw(Canvas c, int pixelX, int pixelY) {
        // sharedEngine is read outside the try, so drawing with no engine set still throws; only
        // exceptions from drawFrame are dropped, and that frame draws nothing.
        pixelX += getOffsetX() + sharedEngine.getHalfWidth();
        pixelY += getOffsetY() + sharedEngine.getHalfHeight();
        try {
            drawFrame(c, pixelX, pixelY, originX, originY, frameIndex, loopCount, position);
        } catch (RuntimeException e) {}
    }

    /**
     * アニメーションフレームを描画
     * @param c
     *            描画オブジェクト
     * @param x
     * @param y
     * @param originX
     * @param originY
     * @param frameIndex
     * @param loopCount
     * @param position
     */
    protected abstract void drawFrame(Canvas c, int x, int y, int originX, int originY, int frameIndex, int loopCount, int position);

    /**
     * アニメーション逆再生の設定をする
     * @param bool
     *            逆再生のon off判定
     */
    public final void setReverse(boolean bool) {
        reverse = bool;
    }

    /**
     * 描画中のアニメーションのリソース上のフレーム番号を返す
     */
    public final int getFrameIndex() {
        return frameIndex;
    }

    /**
     * フレーム数を取得
     */
    public abstract int parseFrameCount(byte[] data);

    /**
     * アニメーションを任意のポジションに変更
     * @param pos
     *            変更するポジション
     */
    public final void setPosition(int pos) {

        // 座標データ上限に届いた場合
        if (pos >= frameCount) {

            // Example: frameCount 8, firstFrame 3, pos 9 gives 9 % 8 + 2 = 3; with one frame or
            // firstFrame 0 it restarts at 0.
            position = frameCount > 1 && firstFrame > 0 ? pos % frameCount + (firstFrame - 1) : 0;
            delayCounter = 0;

            // clampPosition receives the incremented loop count, so loopCount grows by one per
            // overflow unless the position gets pinned.
            clampPosition(loopCount + 1);

        // 座標データ下限を超えた場合
        } else if (pos < 0) {

            // Example: frameCount 8, pos -10 gives -2, and the loop lifts it to 6; delayCounter is
            // not cleared on this path.
            position = frameCount <= 1 ? 0 : frameCount + pos;

            while (position < 0) {
                position += frameCount;
            }

            clampPosition(loopCount - 1);

        // フレーム分再生が終わっていない場合
        } else {

            position = pos;
            delayCounter = 0;
        }
    }

    /**
     * アニメーションの基点となる倍率を設定する
     * @param scaleX
     *            横倍率
     * @param scaleY
     *            縦倍率
     */
    public final void setOrigin(int scaleX, int scaleY) {
        originX = scaleX;
        originY = scaleY;
    }

    /**
     * アニメーションの全体フレームを取得
     */
    public final int getFrameCount() {
        return frameCount;
    }

    /**
     * 最終フレーム番号を取得
     */
    public final int getLastFrame() {
        return frameCount <= 0 ? 0 : frameCount - 1;
    }

    /**
     * アニメーションの現在のポジションを取得
     */
    public final int getPosition() {
        return position;
    }

    /**
     * アニメーションの経過時間(フレーム数カウンタ)を取得
     */
    public final int getTotalTicks() {
        return totalTicks;
    }

    /**
     * パレットを設定 (描画時にテクスチャ番号へ加算される)
     */
    public final void setPalette(int palette) {
        // Writes totalTicks, the same field getTotalTicks returns; nothing else here changes it.
        totalTicks = palette;
    }

    /**
     * アニメーション座標のラップ(折り返し)判定の初期化
     */
    protected final void clearWrapped() {
        wrapped = false;
    }

    /**
     * アニメーションの座標がラップ(折り返し)しているかを判定
     */
    public final boolean isWrapped() {
        return wrapped;
    }

    /**
     * アニメーション逆再生の状態を取得する
     */
    public final boolean isReverse() {
        return reverse;
    }

    /**
     * アニメーションの基点となる横倍率を取得
     */
    public final int getOriginX() {
        return originX;
    }

    /**
     * アニメーションの基点となる縦倍率を取得
     */
    public final int getOriginY() {
        return originY;
    }

    /**
     * アニメーション初期化
     */
    @Override
    public void reset() {
        resetState();
        // Subclass state first, then the base offsets, layer and flags; source is kept.
        super.reset();
    }

    /**
     * アニメーション更新フレーム毎処理
     */
    @Override
    protected void advance() {

        if (speed >= 0) {

            int delta = 1 + speed;

            setPosition(position + (reverse ? -delta : delta));

        } else if (delayCounter >= loopThreshold) {

            setPosition(reverse ? position - 1 : position + 1);

        } else {

            // loopThreshold / speed is negative, so this adds; with speed -4 each update adds
            // 58198140 and reaches the threshold after four updates, so the fifth one steps.
            delayCounter -= loopThreshold / speed;
        }
    }
}
