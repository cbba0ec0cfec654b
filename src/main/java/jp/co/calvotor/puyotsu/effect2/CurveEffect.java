/*
 * Moves a sprite along a cubic Hermite curve from a start point to a target over a set number of
 * frames. A static block precomputes the four basis weights at 17 evenly spaced samples. setup
 * fixes the endpoints and the two tangents, either within one side or between two entries of
 * Globals.counters, and starts base playback in mode 0. Each update picks the sample for the
 * elapsed frame, blends the four values per axis and stores the result as a cell offset before
 * calling the base update. After the last frame the sprite is hidden.
 */
package jp.co.calvotor.puyotsu.effect2;

import jp.co.calvotor.puyotsu.engine.random.CellConverter;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.math.FixedMath;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class CurveEffect extends CountdownEffect {
    /**
     * The curve parameter t for each sample: entry i is i times 256, so index 16 reaches 4096 and
     * index 8 is half of it.
     */
    private static final int[] stepSizes;
    /**
     * t squared per sample; index 16 is set directly to 4096 rather than computed.
     */
    private static final int[] levelA;
    /**
     * t cubed per sample; index 16 is again set directly to 4096.
     */
    private static final int[] levelB;
    /**
     * Weight of the start point: twice t cubed minus three times t squared plus 4096. It is 4096
     * at index 0 and 0 at index 16, which is left unset. Worked at index 8 with t 2048 and
     * products kept in the 4096 scale: t squared is 1024 and t cubed is 512, so the weight is 1024
     * minus 3072 plus 4096, which is 2048.
     */
    private static final int[] ctrlSum;
    /**
     * Weight of the target: three times t squared minus twice t cubed. It stays 0 at index 0 and
     * is 4096 at index 16. At index 8 it is 3072 minus 1024, or 2048, so the start and the target
     * share the midpoint equally.
     */
    private static final int[] ctrlSecond;
    /**
     * Weight of the start tangent velocity: t cubed minus twice t squared plus t. It is zero at
     * both ends and 512 at index 8.
     */
    private static final int[] ctrlThird;
    /**
     * Weight of the end tangent jerk: t cubed minus t squared. It is zero at both ends and minus
     * 512 at index 8.
     */
    private static final int[] ctrlDiff;
    /**
     * Rows are indexed by sample; the columns are start, target, start tangent and end tangent, in
     * the same order as the terms summed in update.
     */
    private static final int[][] curveTable;

    /**
     * Endpoints and tangents are kept in the scale that CellConverter takes, not in cells; only
     * the blended position is converted.
     */
    private int startX;
    private int startY;
    private int targetX;
    private int targetY;
    private int velocityX;
    private int velocityY;
    private int jerkX;
    private int jerkY;
    /**
     * Frames stepped so far; the curve is sampled only while this is below frames.
     */
    private int elapsed;
    private int frames;
    /**
     * While positive, update only counts it down and render draws nothing; setup always sets it to
     * 0.
     */
    private int delay;

    // Cubic Hermite basis functions sampled at 17 steps, with 4096 = 1.0.
    static {
        int[] stepSizeValues = new int[17];
        stepSizeValues[1] = 256;
        stepSizeValues[2] = 512;
        stepSizeValues[3] = 768;
        stepSizeValues[4] = 1024;
        stepSizeValues[5] = 1280;
        stepSizeValues[6] = 1536;
        stepSizeValues[7] = 1792;
        stepSizeValues[8] = 2048;
        stepSizeValues[9] = 2304;
        stepSizeValues[10] = 2560;
        stepSizeValues[11] = 2816;
        stepSizeValues[12] = 3072;
        stepSizeValues[13] = 3328;
        stepSizeValues[14] = 3584;
        stepSizeValues[15] = 3840;
        stepSizeValues[16] = 4096;
        stepSizes = stepSizeValues;

        int[] levelAValues = new int[17];
        levelAValues[1] = FixedMath.multiply(stepSizes[1], stepSizes[1]);
        levelAValues[2] = FixedMath.multiply(stepSizes[2], stepSizes[2]);
        levelAValues[3] = FixedMath.multiply(stepSizes[3], stepSizes[3]);
        levelAValues[4] = FixedMath.multiply(stepSizes[4], stepSizes[4]);
        levelAValues[5] = FixedMath.multiply(stepSizes[5], stepSizes[5]);
        levelAValues[6] = FixedMath.multiply(stepSizes[6], stepSizes[6]);
        levelAValues[7] = FixedMath.multiply(stepSizes[7], stepSizes[7]);
        levelAValues[8] = FixedMath.multiply(stepSizes[8], stepSizes[8]);
        levelAValues[9] = FixedMath.multiply(stepSizes[9], stepSizes[9]);
        levelAValues[10] = FixedMath.multiply(stepSizes[10], stepSizes[10]);
        levelAValues[11] = FixedMath.multiply(stepSizes[11], stepSizes[11]);
        levelAValues[12] = FixedMath.multiply(stepSizes[12], stepSizes[12]);
        levelAValues[13] = FixedMath.multiply(stepSizes[13], stepSizes[13]);
        levelAValues[14] = FixedMath.multiply(stepSizes[14], stepSizes[14]);
        levelAValues[15] = FixedMath.multiply(stepSizes[15], stepSizes[15]);
        levelAValues[16] = 4096;
        levelA = levelAValues;

        int[] levelBValues = new int[17];
        levelBValues[1] = FixedMath.multiply(levelA[1], stepSizes[1]);
        levelBValues[2] = FixedMath.multiply(levelA[2], stepSizes[2]);
        levelBValues[3] = FixedMath.multiply(levelA[3], stepSizes[3]);
        levelBValues[4] = FixedMath.multiply(levelA[4], stepSizes[4]);
        levelBValues[5] = FixedMath.multiply(levelA[5], stepSizes[5]);
        levelBValues[6] = FixedMath.multiply(levelA[6], stepSizes[6]);
        levelBValues[7] = FixedMath.multiply(levelA[7], stepSizes[7]);
        levelBValues[8] = FixedMath.multiply(levelA[8], stepSizes[8]);
        levelBValues[9] = FixedMath.multiply(levelA[9], stepSizes[9]);
        levelBValues[10] = FixedMath.multiply(levelA[10], stepSizes[10]);
        levelBValues[11] = FixedMath.multiply(levelA[11], stepSizes[11]);
        levelBValues[12] = FixedMath.multiply(levelA[12], stepSizes[12]);
        levelBValues[13] = FixedMath.multiply(levelA[13], stepSizes[13]);
        levelBValues[14] = FixedMath.multiply(levelA[14], stepSizes[14]);
        levelBValues[15] = FixedMath.multiply(levelA[15], stepSizes[15]);
        levelBValues[16] = 4096;
        levelB = levelBValues;

        int[] ctrlSumValues = new int[17];
        ctrlSumValues[0] = 4096;
        ctrlSumValues[1] = levelB[1] * 2 - levelA[1] * 3 + 4096;
        ctrlSumValues[2] = levelB[2] * 2 - levelA[2] * 3 + 4096;
        ctrlSumValues[3] = levelB[3] * 2 - levelA[3] * 3 + 4096;
        ctrlSumValues[4] = levelB[4] * 2 - levelA[4] * 3 + 4096;
        ctrlSumValues[5] = levelB[5] * 2 - levelA[5] * 3 + 4096;
        ctrlSumValues[6] = levelB[6] * 2 - levelA[6] * 3 + 4096;
        ctrlSumValues[7] = levelB[7] * 2 - levelA[7] * 3 + 4096;
        ctrlSumValues[8] = levelB[8] * 2 - levelA[8] * 3 + 4096;
        ctrlSumValues[9] = levelB[9] * 2 - levelA[9] * 3 + 4096;
        ctrlSumValues[10] = levelB[10] * 2 - levelA[10] * 3 + 4096;
        ctrlSumValues[11] = levelB[11] * 2 - levelA[11] * 3 + 4096;
        ctrlSumValues[12] = levelB[12] * 2 - levelA[12] * 3 + 4096;
        ctrlSumValues[13] = levelB[13] * 2 - levelA[13] * 3 + 4096;
        ctrlSumValues[14] = levelB[14] * 2 - levelA[14] * 3 + 4096;
        ctrlSumValues[15] = levelB[15] * 2 - levelA[15] * 3 + 4096;
        ctrlSum = ctrlSumValues;

        int[] ctrlSecondValues = new int[17];
        ctrlSecondValues[1] = levelB[1] * -2 + levelA[1] * 3;
        ctrlSecondValues[2] = levelB[2] * -2 + levelA[2] * 3;
        ctrlSecondValues[3] = levelB[3] * -2 + levelA[3] * 3;
        ctrlSecondValues[4] = levelB[4] * -2 + levelA[4] * 3;
        ctrlSecondValues[5] = levelB[5] * -2 + levelA[5] * 3;
        ctrlSecondValues[6] = levelB[6] * -2 + levelA[6] * 3;
        ctrlSecondValues[7] = levelB[7] * -2 + levelA[7] * 3;
        ctrlSecondValues[8] = levelB[8] * -2 + levelA[8] * 3;
        ctrlSecondValues[9] = levelB[9] * -2 + levelA[9] * 3;
        ctrlSecondValues[10] = levelB[10] * -2 + levelA[10] * 3;
        ctrlSecondValues[11] = levelB[11] * -2 + levelA[11] * 3;
        ctrlSecondValues[12] = levelB[12] * -2 + levelA[12] * 3;
        ctrlSecondValues[13] = levelB[13] * -2 + levelA[13] * 3;
        ctrlSecondValues[14] = levelB[14] * -2 + levelA[14] * 3;
        ctrlSecondValues[15] = levelB[15] * -2 + levelA[15] * 3;
        ctrlSecondValues[16] = 4096;
        ctrlSecond = ctrlSecondValues;

        int[] ctrlThirdValues = new int[17];
        ctrlThirdValues[1] = levelB[1] - levelA[1] * 2 + stepSizes[1];
        ctrlThirdValues[2] = levelB[2] - levelA[2] * 2 + stepSizes[2];
        ctrlThirdValues[3] = levelB[3] - levelA[3] * 2 + stepSizes[3];
        ctrlThirdValues[4] = levelB[4] - levelA[4] * 2 + stepSizes[4];
        ctrlThirdValues[5] = levelB[5] - levelA[5] * 2 + stepSizes[5];
        ctrlThirdValues[6] = levelB[6] - levelA[6] * 2 + stepSizes[6];
        ctrlThirdValues[7] = levelB[7] - levelA[7] * 2 + stepSizes[7];
        ctrlThirdValues[8] = levelB[8] - levelA[8] * 2 + stepSizes[8];
        ctrlThirdValues[9] = levelB[9] - levelA[9] * 2 + stepSizes[9];
        ctrlThirdValues[10] = levelB[10] - levelA[10] * 2 + stepSizes[10];
        ctrlThirdValues[11] = levelB[11] - levelA[11] * 2 + stepSizes[11];
        ctrlThirdValues[12] = levelB[12] - levelA[12] * 2 + stepSizes[12];
        ctrlThirdValues[13] = levelB[13] - levelA[13] * 2 + stepSizes[13];
        ctrlThirdValues[14] = levelB[14] - levelA[14] * 2 + stepSizes[14];
        ctrlThirdValues[15] = levelB[15] - levelA[15] * 2 + stepSizes[15];
        ctrlThird = ctrlThirdValues;

        int[] ctrlDiffValues = new int[17];
        ctrlDiffValues[1] = levelB[1] - levelA[1];
        ctrlDiffValues[2] = levelB[2] - levelA[2];
        ctrlDiffValues[3] = levelB[3] - levelA[3];
        ctrlDiffValues[4] = levelB[4] - levelA[4];
        ctrlDiffValues[5] = levelB[5] - levelA[5];
        ctrlDiffValues[6] = levelB[6] - levelA[6];
        ctrlDiffValues[7] = levelB[7] - levelA[7];
        ctrlDiffValues[8] = levelB[8] - levelA[8];
        ctrlDiffValues[9] = levelB[9] - levelA[9];
        ctrlDiffValues[10] = levelB[10] - levelA[10];
        ctrlDiffValues[11] = levelB[11] - levelA[11];
        ctrlDiffValues[12] = levelB[12] - levelA[12];
        ctrlDiffValues[13] = levelB[13] - levelA[13];
        ctrlDiffValues[14] = levelB[14] - levelA[14];
        ctrlDiffValues[15] = levelB[15] - levelA[15];
        ctrlDiff = ctrlDiffValues;

        curveTable = new int[][]{
                {ctrlSum[0], ctrlSecond[0], ctrlThird[0], ctrlDiff[0]},
                {ctrlSum[1], ctrlSecond[1], ctrlThird[1], ctrlDiff[1]},
                {ctrlSum[2], ctrlSecond[2], ctrlThird[2], ctrlDiff[2]},
                {ctrlSum[3], ctrlSecond[3], ctrlThird[3], ctrlDiff[3]},
                {ctrlSum[4], ctrlSecond[4], ctrlThird[4], ctrlDiff[4]},
                {ctrlSum[5], ctrlSecond[5], ctrlThird[5], ctrlDiff[5]},
                {ctrlSum[6], ctrlSecond[6], ctrlThird[6], ctrlDiff[6]},
                {ctrlSum[7], ctrlSecond[7], ctrlThird[7], ctrlDiff[7]},
                {ctrlSum[8], ctrlSecond[8], ctrlThird[8], ctrlDiff[8]},
                {ctrlSum[9], ctrlSecond[9], ctrlThird[9], ctrlDiff[9]},
                {ctrlSum[10], ctrlSecond[10], ctrlThird[10], ctrlDiff[10]},
                {ctrlSum[11], ctrlSecond[11], ctrlThird[11], ctrlDiff[11]},
                {ctrlSum[12], ctrlSecond[12], ctrlThird[12], ctrlDiff[12]},
                {ctrlSum[13], ctrlSecond[13], ctrlThird[13], ctrlDiff[13]},
                {ctrlSum[14], ctrlSecond[14], ctrlThird[14], ctrlDiff[14]},
                {ctrlSum[15], ctrlSecond[15], ctrlThird[15], ctrlDiff[15]},
                {ctrlSum[16], ctrlSecond[16], ctrlThird[16], ctrlDiff[16]}
        };
    }

    /**
     * Must run before update, since it sets every value the blend reads and restarts the base
     * playback with position 0.
     */
    public final void setup(int fromSide, int fromX, int fromY, int toSide, int frames) {
        boolean isLeft;
        boolean isSingleStage;
        isLeft = fromSide == 0;
        isSingleStage = fromSide == toSide;
        startX = fromX;
        startY = fromY;
        if (isSingleStage) {
            // A flight within one side always ends at the same fixed target x.
            targetX = 327680;
        } else {
            // Worked example: buffers 96 apart give 96 / 16 = 6, shifted left by 17 to 786432,
            // plus 327680, which is 1114112. The division truncates toward zero, so a gap of minus
            // 40 gives minus 2.
            targetX = ((Globals.counters[toSide].getBuffer().x - Globals.counters[fromSide].getBuffer().x) / 16 << 17) + 327680;
        }
        targetY = -65536;
        // From side 0 the start tangent points toward negative x, so the sprite first moves that
        // way, and the end tangent points the other way. Other sides mirror both signs.
        velocityX = isLeft ? -1572864 : 1572864;
        velocityY = -524288;
        jerkX = isLeft ? 2621440 : -2621440;
        jerkY = -1048576;
        // Flights within one side halve all four tangent values, for example velocityX from
        // 1572864 to 786432 in size, which gives a smaller bulge.
        if (isSingleStage) {
            velocityX /= 2;
            velocityY /= 2;
            jerkX /= 2;
            jerkY /= 2;
        }
        this.frames = frames;
        elapsed = 0;
        delay = 0;
        // The frame is chosen by the starting side. Mode 0 with target 0 means the base advance
        // never stops by itself; only update hides the sprite.
        super.setFrame(fromSide + 332);
        super.beginCountdown(0, 0);
    }

    /**
     * Draws only once any delay has run out.
     */
    @Override
    public final void render(Canvas canvas, int x, int y) {
        if (delay <= 0) {
            super.render(canvas, x, y);
        }
    }

    /**
     * The offset is set from the curve before the base update runs, so the base step always sees
     * this frame's position.
     */
    @Override
    public final void update() {
        int posX;
        int posY;
        int idx;
        if (delay > 0) {
            delay--;
            return;
        }
        posX = startX;
        posY = startY;
        elapsed++;
        if (elapsed < frames) {
            // Maps elapsed onto samples 0 to 15 by integer division. With 32 frames, elapsed 8
            // gives sample 4; with 8 frames each step skips a sample, so elapsed 3 gives 6. Sample
            // 0 is read only when frames is above 16, because elapsed starts at 1, and sample 16
            // is never read here.
            idx = elapsed * 16 / frames;
            // Each axis is start times w0, plus target times w1, plus velocity times w2, plus jerk
            // times w3, all in the 4096 scale.
            posX = FixedMath.multiply(curveTable[idx][0], startX)
                    + FixedMath.multiply(curveTable[idx][1], targetX)
                    + FixedMath.multiply(curveTable[idx][2], velocityX)
                    + FixedMath.multiply(curveTable[idx][3], jerkX);
            posY = FixedMath.multiply(curveTable[idx][0], startY)
                    + FixedMath.multiply(curveTable[idx][1], targetY)
                    + FixedMath.multiply(curveTable[idx][2], velocityY)
                    + FixedMath.multiply(curveTable[idx][3], jerkY);
            setOffset(CellConverter.toCellX(posX), CellConverter.toCellY(posY));
        } else if (elapsed == frames) {
            // On the final frame the target is placed exactly, so it is not offset by rounding in
            // the sampled weights.
            posX = targetX;
            posY = targetY;
            setOffset(CellConverter.toCellX(posX), CellConverter.toCellY(posY));
        } else if (elapsed > frames) {
            if (isVisible()) {
                setVisible(false);
            }
        } else {
            setOffset(CellConverter.toCellX(posX), CellConverter.toCellY(posY));
        }
        // The base update still runs on every frame without a pending delay, including after the
        // sprite has been hidden.
        super.update();
    }
}
