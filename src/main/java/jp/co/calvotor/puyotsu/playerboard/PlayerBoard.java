package jp.co.calvotor.puyotsu.playerboard;

import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.resource.Listener;

/**
 * One stage of three bands sized 1, 4 and 1 slots. Every per-stage array has length 1, which
 * matches the loops that only run for index 0.
 */
public final class PlayerBoard extends SpriteGroup {
    static final int[] dLayerIndex = {4};

    // stage band sizes: { topBand, midBand, bottomBand }
    static final int[][] dStageSizes = {
        {1, 4, 1}
    };

    // value of the first build command for each stage
    static final int[] dStageFill = {5001};

    // entity list sizes for the layer groups
    private static final int[] dEntityLayers = {1};

    // render command queues (one per stage)
    private final ResourceCache[] renderTargets = new ResourceCache[1];

    // stage graphic data (one per stage)
    final SlotBank[] stageParts = new SlotBank[1];

    // layered tables (one set per stage)
    private final PrimaryByteTable[] topLayers = new PrimaryByteTable[1];
    private final SecondaryByteTable[] midLayers = new SecondaryByteTable[1];
    private final ObjectTable[] bottomLayers = new ObjectTable[1];

    private boolean built;
    private PlayerBoardController controller;

    /**
     * The cache holds 1 + 4 + 1 = 6 slots and room for 5 commands. That is exactly what queueResources
     * pushes: one fill command, three band commands and one closing command.
     */
    public PlayerBoard(BufferSource graphics, Listener assetLoader) {
        super(1, dEntityLayers);

        // initialize stage graphics and command queue for each stage
        for (int i = 0; i <= 0; i++) {
            // each command queue: total band size and 5 commands
            renderTargets[0] = new ResourceCache(assetLoader, dStageSizes[i][0] + dStageSizes[i][1] + dStageSizes[i][2], 5);
            // create slot bank with 3 sections
            stageParts[i] = new SlotBank(dStageSizes[i][0], dStageSizes[i][1], dStageSizes[i][2]);
            // All three tables come from the same slot bank, so they must be created after it.
            topLayers[i] = stageParts[i].newPrimaryTable();
            midLayers[i] = stageParts[i].newSecondaryTable();
            bottomLayers[i] = stageParts[i].newObjectTable();
            graphics.setBuffer(dLayerIndex[i], stageParts[i]);
        }

        // set initial entity active state
        for (int i = 0; i <= 0; i++) {
            // The single entity group starts inactive.
            entities[i].setActive(false);
        }

        // 初期化
        built = false;

        // 制御用初期化
        controller = new PlayerBoardController(this);
    }

    // copy the loaded bands into the layer tables
    public final void setup() {
        // 動作中
        if (built != false) {
            // Once built is set, setup and queueResources both do nothing until release clears it.
            return;
        }
        for (int i = 0; i <= 0; i++) {
            // The bands sit back to back in the cache: top at offset 0 (1 slot), middle at 1 (4
            // slots), bottom at 1 + 4 = 5 (1 slot).
            int level = dStageSizes[i][0];
            topLayers[i].copyFrom(0, renderTargets[i], 0, level);
            level = level + 0;
            int band = dStageSizes[i][1];
            midLayers[i].copyFrom(0, renderTargets[i], level, band);
            int bottomBand = dStageSizes[i][2];
            bottomLayers[i].copyFrom(0, renderTargets[i], level + band, bottomBand);
        }
        // 構築完了
        built = true;
    }

    // rebuild composite image from pieces (queue build commands)
    public final void queueResources(StreamLoader loader) {
        // 動作中
        if (built != false) {
            return;
        }
        // 前処理
        release(false);
        // The release above has already emptied the tables and the cache and cleared built before
        // new commands are queued.
        for (int i = 0; i <= 0; i++) {
            CommandQueue queue = renderTargets[i].getCommands(true);
            // Commands go in the band order that setup reads: fill value, then the top, middle
            // and bottom sizes, then the closing command.
            queue.push(4096, dStageFill[i]);
            // one command per band
            queue.push(12288, dStageSizes[i][0]);
            queue.push(12288, dStageSizes[i][1]);
            queue.push(12545, dStageSizes[i][2]);
            queue.push(8192, 0);
            // 配信
            loader.enqueue(renderTargets[i]);
        }
    }

    /**
     * リソースリセット
     */
    public final void release(boolean doSwap) {
        for (int i = 0; i <= 0; i++) {
            topLayers[i].clearAll();
            midLayers[i].clearAll();
            bottomLayers[i].clearAll();
            renderTargets[i].clear(doSwap);
        }
        // Clearing built is what lets the next queueResources and setup run again.
        built = false;
    }

    // compose boards if their command queues have pending data
    public final void restore() {
        for (int i = 0; i <= 0; i++) {
            // Calls setup only once the cache reports commands. A second call after the board is
            // built does nothing.
            if (renderTargets[i].hasCommands()) {
                setup();
            }
        }
    }

    // flush pending draw commands to the asset loader for all dirty stages
    public final void requeueResources(StreamLoader loader) {
        for (int i = 0; i <= 0; i++) {
            // Sends the cache again as it is, without a reset or new commands.
            if (renderTargets[i].hasCommands()) {
                loader.enqueue(renderTargets[i]);
            }
        }
    }

    // render the board layer to canvas
    @Override
    public final void draw(Canvas canvas) {
        canvas.setDepth(0);
        entities[0].draw(canvas);
    }

    public final void start() {
        // Restarts the animator at animation 2 and makes it the only entry of the entity group.
        controller.setupAnimation(this);
    }

    public final boolean isReady() {
        // Returns true once the opening animation is over; see advanceStep.
        return controller.advanceStep();
    }

    public final boolean isDone() {
        return controller.isStepDone();
    }
}
