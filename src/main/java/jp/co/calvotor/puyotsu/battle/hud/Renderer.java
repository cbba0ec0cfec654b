/*
 * Drives the battle HUD. It owns one SlotBank, registered as buffer 15 of the BufferSource, and
 * five ResourceCaches whose data prepare copies into the bank's three tables. It also holds 24
 * sprite lists that per-player helpers and shared panels fill, and that the write methods draw at
 * fixed depths. Loading happens in two phases: loadBuffer records a request and queues commands on
 * a StreamLoader, and reload queues again any cache that still holds commands. Later, prepare,
 * called directly or through reinit, copies each region whose flags show it out of date. Most
 * other public methods forward to a helper and pass this renderer so the helper can reach its
 * lists.
 */
package jp.co.calvotor.puyotsu.battle.hud;

import jp.co.calvotor.puyotsu.board.PuyoPiece;
import jp.co.calvotor.puyotsu.board.StateBuffer;
import jp.co.calvotor.puyotsu.effect2.BlinkEffect;
import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.animation.AnimationBase;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.resource.Listener;

public final class Renderer extends SpriteGroup {
    /**
     * True once prepare has copied region 0 into boardSprites and fieldSprites. resetBoard clears
     * it again.
     */
    private boolean boardLoaded;
    /**
     * Slot asked for by the last region-1 loadBuffer call. prepare copies region 1 again whenever
     * this differs from loadedSlot.
     */
    private int requestedSlot;
    /**
     * -1 means no region-1 entries are in pieceSprites, so resetBoardSlot removes nothing.
     */
    private int loadedSlot;
    /**
     * Side asked for by the last region-3 loadBuffer call. prepare compares it with loadedSide in
     * the same way as the slot pair.
     */
    private int requestedSide;
    private boolean nextLoaded;
    /**
     * Step of the advanceState sequence. startRound sets it to 0, and 3, like any value outside 0
     * to 2, makes advanceState report finished.
     */
    private int roundState;
    private int loadedSide;
    private boolean garbageLoaded;
    /**
     * Indexed by region id 0 to 4, the same ids loadBuffer and resetBuffer switch on. The first
     * constructor argument of each cache equals the entry count prepare copies from it: 629 = 52 +
     * 577, then 38, 1, 1 and 4.
     */
    private final ResourceCache[] bufferCaches;
    /**
     * Package-visible so helpers such as StageFrames can point their sprite sheets at this bank.
     */
    final SlotBank display;
    private final PrimaryByteTable boardSprites;
    private final SecondaryByteTable fieldSprites;
    /**
     * Entries 0 to 37 hold region 1, entry 38 region 2, entry 39 region 3 and entries 40 to 43
     * region 4. That makes 44 in all, which matches the bank's third size.
     */
    private final ObjectTable pieceSprites;
    /**
     * There are 24 list sizes. getSpriteAt maps player p and sub-list s to p * 8 + s, so lists 0
     * to 7 belong to player 0 and lists 8 to 15 repeat the same sizes for player 1. Lists 16 to 23
     * are shared and are reached through getSprite.
     */
    private static final int[] GROUP_SIZES = {18, 2, 129, 2, 3, 1, 2, 134, 18, 2, 129, 2, 3, 1, 2, 134, 1, 4, 4, 3, 2, 14, 2, 6};
    public final FadeBarSprites[] playerFields;
    public final DialogSprites[] playerHeads;
    public final PieceGaugeSprites[] playerCounters;
    public final ProgressIndicator[] playerMarks;
    public final PlayerFieldSprites[] playerPieces;
    public final TransitionSprites[] playerEffects;
    public final StageFrames stageController;
    public final ScorePanel pieceController;
    public final CursorSprites scoreController;
    public final StageController garbageController;
    public final ResultOverlay roundController;
    public NextPanel resultController;
    public ChainPanel endController;
    public BoardPanel cursorController;

    public Renderer(BufferSource bs, Listener resLoader) {
        super(GROUP_SIZES.length, GROUP_SIZES);
        this.bufferCaches = new ResourceCache[5];
        this.bufferCaches[0] = new ResourceCache(resLoader, 629, 4);
        this.bufferCaches[1] = new ResourceCache(resLoader, 38, 6);
        this.bufferCaches[2] = new ResourceCache(resLoader, 1, 3);
        this.bufferCaches[3] = new ResourceCache(resLoader, 1, 4);
        this.bufferCaches[4] = new ResourceCache(resLoader, 4, 3);
        this.display = new SlotBank(52, 577, 44);
        this.boardSprites = this.display.newPrimaryTable();
        this.fieldSprites = this.display.newSecondaryTable();
        this.pieceSprites = this.display.newObjectTable();
        bs.setBuffer(15, this.display);
        // Regions 0, 2 and 4 start unloaded, so the first prepare copies them. Regions 1 and 3
        // start with requested equal to loaded, both -1, so prepare skips them until loadBuffer
        // asks for a slot or a side.
        this.boardLoaded = false;
        this.requestedSlot = -1;
        this.loadedSlot = -1;
        this.nextLoaded = false;
        this.requestedSide = -1;
        this.loadedSide = -1;
        this.garbageLoaded = false;
        this.playerFields = new FadeBarSprites[2];
        this.playerHeads = new DialogSprites[2];
        this.playerCounters = new PieceGaugeSprites[2];
        this.playerMarks = new ProgressIndicator[2];
        this.playerPieces = new PlayerFieldSprites[2];
        this.playerEffects = new TransitionSprites[2];
        // Each player index, 0 and 1, gets one helper of every kind, built with that index.
        for (int i2 = 0; i2 < 2; i2++) {
            this.playerFields[i2] = new FadeBarSprites(i2);
            this.playerHeads[i2] = new DialogSprites(i2);
            this.playerCounters[i2] = new PieceGaugeSprites(i2);
            this.playerMarks[i2] = new ProgressIndicator(i2);
            this.playerPieces[i2] = new PlayerFieldSprites(i2);
            this.playerEffects[i2] = new TransitionSprites(i2);
        }
        // StageFrames reads display in its constructor, so the bank must already exist when these
        // panels are built.
        this.stageController = new StageFrames(this);
        this.pieceController = new ScorePanel(this);
        this.scoreController = new CursorSprites(this);
        this.garbageController = new StageController(this);
        this.roundController = new ResultOverlay(this);
        this.resultController = new NextPanel(this);
        this.endController = new ChainPanel(this);
        this.cursorController = new BoardPanel();
    }

    /**
     * The tables are cleared only if data was copied into them, but the cache is cleared either
     * way. The immediate flag goes straight to ResourceCache.clear.
     */
    private void resetBoard(boolean immediate) {
        if (this.boardLoaded) {
            this.fieldSprites.clearAll();
            this.boardSprites.clearAll();
        }
        this.bufferCaches[0].clear(immediate);
        this.boardLoaded = false;
    }

    private void resetBoardSlot(boolean immediate) {
        // The loaded check sits inside the loop, so either all 38 region-1 entries are removed or
        // none are.
        for (int i2 = 0; i2 < 38; i2++) {
            if (this.loadedSlot != -1) {
                this.pieceSprites.removeAt(i2);
            }
        }
        this.bufferCaches[1].clear(immediate);
        this.loadedSlot = -1;
    }

    /**
     * Removes object entry 38 only when region 2 was copied.
     */
    private void resetNext(boolean immediate) {
        for (int i2 = 0; i2 < 1; i2++) {
            if (this.nextLoaded) {
                this.pieceSprites.removeAt(38 + i2);
            }
        }
        this.bufferCaches[2].clear(immediate);
        this.nextLoaded = false;
    }

    /**
     * Removes object entry 39 only when a side was copied.
     */
    private void resetSide(boolean immediate) {
        if (this.loadedSide != -1) {
            for (int i2 = 0; i2 < 1; i2++) {
                this.pieceSprites.removeAt(39 + i2);
            }
        }
        this.bufferCaches[3].clear(immediate);
        this.loadedSide = -1;
    }

    /**
     * Removes object entries 40 to 43 only when region 4 was copied.
     */
    private void resetGarbage(boolean immediate) {
        for (int i2 = 0; i2 < 4; i2++) {
            if (this.garbageLoaded) {
                this.pieceSprites.removeAt(40 + i2);
            }
        }
        this.bufferCaches[4].clear(immediate);
        this.garbageLoaded = false;
    }

    final EntityList getSprite(int group) {
        return super.entities[group];
    }

    /**
     * For example, player 1 with sub-list 5 gives list 13.
     */
    final EntityList getSpriteAt(int slot, int subGroup) {
        return super.entities[slot * 8 + subGroup];
    }

    public final void reinit() {
        for (int i2 = 0; i2 < this.bufferCaches.length; i2++) {
            // prepare can run up to five times in one reinit. Its flags stop the copies from
            // repeating, but the stage attach runs on every call.
            if (this.bufferCaches[i2].hasCommands()) {
                prepare();
            }
        }
    }

    public final void setSlot(int slot, int style, int index) {
        this.pieceController.setScoreParts(slot, style, index);
    }

    /**
     * Only players 0 and 1 are drawn; any other slot does nothing.
     */
    public final void drawRow(int slot, int gem, int style, int x) {
        if (slot == 0 || slot == 1) {
            this.playerEffects[slot].drawTransition(this, gem, style, x);
        }
    }

    public final void drawSlot(int slot, int src, int x, int dst, int y) {
        this.playerPieces[slot].drawPanel(this, src, x, dst, y);
    }

    public final void setPlayerView(int offset, AnimationBase view) {
        this.playerCounters[offset].attachPieces(this, view, offset);
    }

    public final void setPlayerGraphic(int i, PuyoPiece puyoPiece) {
        this.playerPieces[i].drawPiece(this, i, puyoPiece);
    }

    /**
     * The meter is always made visible, but it is enabled only when visible is true. hideSprite
     * undoes these steps.
     */
    public final void setPlayerPiece(int slot, StateBuffer buf, boolean visible) {
        this.playerCounters[slot].setMeterVisible(true);
        this.playerCounters[slot].setMeterSource(buf, visible);
        if (visible) {
            this.playerCounters[slot].setMeterEnabled(true);
        }
    }

    // Slot -1 resets every buffer at once
    public final void resetBuffer(int slot, boolean immediate) {
        // Slot values outside -1 to 4 do nothing. A reset clears the region's loaded state, so the
        // next loadBuffer for that region no longer skips its work.
        switch (slot) {
            case -1:
                resetBoard(immediate);
                resetBoardSlot(immediate);
                resetNext(immediate);
                resetSide(immediate);
                resetGarbage(immediate);
                break;
            case 0:
                resetBoard(immediate);
                break;
            case 1:
                resetBoardSlot(immediate);
                break;
            case 2:
                resetNext(immediate);
                break;
            case 3:
                resetSide(immediate);
                break;
            case 4:
                resetGarbage(immediate);
                break;
        }
    }

    /**
     * The overlay and stage controller are set up before roundState goes back to 0, which restarts
     * the advanceState sequence.
     */
    public final void startRound(int slot, boolean flag, int roundIndex) {
        this.roundController.showResult(this, slot, flag, roundIndex);
        this.garbageController.initialize(this);
        this.roundState = 0;
    }

    /**
     * bufs must hold at least three buffers, one for each bar. All three bars are attached before
     * any of them is given its sprite.
     */
    public final void setPlayerPieces(int idx, StateBuffer[] bufs, boolean enabled, boolean highScore) {
        FadeBarSprites field = this.playerFields[idx];
        for (int i2 = 0; i2 < 3; i2++) {
            field.barSprites[i2].attach(bufs[i2], enabled);
        }
        FadeBarSprites field2 = this.playerFields[idx];
        for (int i3 = 0; i3 < 3; i3++) {
            field2.barSprites[i3].setSprite(i3, highScore);
        }
    }

    /**
     * Only caches that still hold commands are queued again.
     */
    public final void reload(StreamLoader renderThread) {
        for (int i2 = 0; i2 < this.bufferCaches.length; i2++) {
            if (this.bufferCaches[i2].hasCommands()) {
                renderThread.enqueue(this.bufferCaches[i2]);
            }
        }
    }

    /**
     * Each case does nothing when its region is already loaded. Otherwise it resets the region
     * without the immediate flag, fills a fresh command queue on that region's cache and hands the
     * cache to the loader. Every queue opens with a 4096 entry carrying an id and closes with an
     * 8192 entry. The counts pushed in between add up to the entries prepare later copies for the
     * region.
     */
    public final void loadBuffer(StreamLoader renderThread, int regionId, int flags) {
        switch (regionId) {
            case 0:
                if (!this.boardLoaded) {
                    resetBoard(false);
                    CommandQueue queue = this.bufferCaches[0].getCommands(true);
                    // The counts 52 and 577 match the board and field table sizes, which prepare
                    // copies from cache offsets 0 and 52.
                    queue.push(4096, 20000);
                    queue.push(12288, 52);
                    queue.push(12288, 577);
                    queue.push(8192, 0);
                    renderThread.enqueue(this.bufferCaches[0]);
                    break;
                }
                break;
            case 1:
                // The request is stored even when nothing gets queued, because prepare compares
                // loadedSlot against it.
                this.requestedSlot = flags;
                if (this.loadedSlot != flags) {
                    resetBoardSlot(false);
                    // For example, flags 5 gives cols 4, so the queue gets 4, then 1, then 37 - 5
                    // = 32, then 1, which totals 38, the count prepare copies. Any flags from 1 to
                    // 37 likewise sums to 38.
                    int cols = flags - 1;
                    CommandQueue queue2 = this.bufferCaches[1].getCommands(true);
                    queue2.push(4096, 20010);
                    if (cols * 1 > 0) {
                        queue2.push(24576, cols * 1);
                    }
                    queue2.push(12545, 1);
                    int trailing = 37 - (cols + 1);
                    if (trailing > 0) {
                        queue2.push(24576, trailing);
                    }
                    queue2.push(12545, 1);
                    queue2.push(8192, 0);
                    renderThread.enqueue(this.bufferCaches[1]);
                    break;
                }
                break;
            case 2:
                if (!this.nextLoaded) {
                    resetNext(false);
                    CommandQueue queue3 = this.bufferCaches[2].getCommands(true);
                    queue3.push(4096, 20020);
                    queue3.push(12545, 1);
                    queue3.push(8192, 0);
                    renderThread.enqueue(this.bufferCaches[2]);
                    break;
                }
                break;
            case 3:
                this.requestedSide = flags;
                if (this.loadedSide != flags) {
                    resetSide(false);
                    // The 16384 entry is pushed only for a positive side, so side 0 queues just
                    // the single entry that prepare copies into object slot 39.
                    int sideRow = flags * 1;
                    CommandQueue queue4 = this.bufferCaches[3].getCommands(true);
                    queue4.push(4096, 20050);
                    if (sideRow > 0) {
                        queue4.push(16384, sideRow);
                    }
                    queue4.push(12545, 1);
                    queue4.push(8192, 0);
                    renderThread.enqueue(this.bufferCaches[3]);
                    break;
                }
                break;
            case 4:
                if (!this.garbageLoaded) {
                    resetGarbage(false);
                    CommandQueue queue5 = this.bufferCaches[4].getCommands(true);
                    queue5.push(4096, 20060);
                    // Four entries, which prepare copies into object slots 40 to 43.
                    queue5.push(12545, 4);
                    queue5.push(8192, 0);
                    renderThread.enqueue(this.bufferCaches[4]);
                    break;
                }
                break;
        }
    }

    /**
     * The draw order sets the layering. Sub-lists 3 and 4 of both players come first, then shared
     * lists 17 and 18, then sub-list 5 of each player only when showStage is true, then list 19.
     * List 20 comes last, at depth 100.
     */
    public final void writeAll(Canvas renderer, boolean showStage) {
        renderer.setDepth(0);
        for (int i2 = 0; i2 < 2; i2++) {
            getSpriteAt(i2, 3).draw(renderer);
            getSpriteAt(i2, 4).draw(renderer);
        }
        renderer.setDepth(0);
        getSprite(17).draw(renderer);
        renderer.setDepth(0);
        getSprite(18).draw(renderer);
        renderer.setDepth(0);
        if (showStage) {
            for (int i3 = 0; i3 < 2; i3++) {
                getSpriteAt(i3, 5).draw(renderer);
            }
        }
        renderer.setDepth(0);
        getSprite(19).draw(renderer);
        renderer.setDepth(100);
        getSprite(20).draw(renderer);
    }

    /**
     * Empties the player's sub-list 1, puts the single view in it and activates it. writeScores
     * draws this list at depth -100.
     */
    public final void setViewSprite(AnimationBase view, int id) {
        DialogSprites[] heads = this.playerHeads;
        EntityList list = getSpriteAt(id, 1);
        list.reset();
        list.add(view);
        list.setActive(true);
    }

    /**
     * Each region is copied only when its flag or its requested value shows the tables are out of
     * date, and is then marked loaded. The counters of both players load from the bank on every
     * call, whether or not anything was copied.
     */
    public final void prepare() {
        if (!this.boardLoaded) {
            this.boardSprites.copyFrom(0, this.bufferCaches[0], 0, 52);
            this.fieldSprites.copyFrom(0, this.bufferCaches[0], 52, 577);
            this.boardLoaded = true;
        }
        // loadedSlot takes the requested value, so a later loadBuffer for the same slot queues
        // nothing.
        if (this.loadedSlot != this.requestedSlot) {
            this.pieceSprites.copyFrom(0, this.bufferCaches[1], 0, 38);
            this.loadedSlot = this.requestedSlot;
        }
        if (!this.nextLoaded) {
            this.pieceSprites.copyFrom(38, this.bufferCaches[2], 0, 1);
            this.nextLoaded = true;
        }
        if (this.loadedSide != this.requestedSide) {
            this.pieceSprites.copyFrom(39, this.bufferCaches[3], 0, 1);
            this.loadedSide = this.requestedSide;
        }
        if (!this.garbageLoaded) {
            this.pieceSprites.copyFrom(40, this.bufferCaches[4], 0, 4);
            this.garbageLoaded = true;
        }
        for (int i2 = 0; i2 < 2; i2++) {
            Globals.counters[i2].load(this.display);
        }
    }

    public final void setStage(int i) {
        this.stageController.setFrame(i);
    }

    public final void setMode(int i, int score) {
        ScorePanel panel = this.pieceController;
        ScorePanel.drawScoreLines(this, i, score);
    }

    public final void setSlotPiece(int i, int x, int wallSprite) {
        this.playerPieces[i].drawHighlight(this, x, wallSprite);
    }

    public final void setPieceView(int slot, AnimationBase view) {
        this.playerPieces[slot].attachView(this, view);
        this.playerEffects[slot].attachView(this, view);
    }

    /**
     * Hides the meter, and disables it only when enabled is true.
     */
    public final void hideSprite(int i, boolean enabled) {
        this.playerCounters[i].setMeterVisible(false);
        if (enabled) {
            this.playerCounters[i].setMeterEnabled(false);
        }
    }

    /**
     * Draws only shared list 16, at depth -100, below what the write methods draw. StageFrames
     * puts its first sheet in this list.
     */
    @Override
    public final void draw(Canvas canvas) {
        canvas.setDepth(-100);
        getSprite(16).draw(canvas);
    }

    public final void init() {
        this.stageController.loadFrames(this);
    }

    public final void initPlayer(int slot) {
        this.playerFields[slot].showBars(this);
    }

    public final void setScore(int slot, int rounds) {
        this.pieceController.setScore(slot, rounds);
    }

    public final void setTally(int slot, int kind, int value) {
        this.resultController.drawCounts(this, slot, kind, value);
    }

    public final void setSpriteFlag(int slot, boolean flag) {
        this.playerHeads[slot].updateDialog(this, flag);
    }

    /**
     * Draws sub-list 0 of each player at depth 0.
     */
    public final void writeCounters(Canvas canvas) {
        canvas.setDepth(0);
        for (int i2 = 0; i2 < 2; i2++) {
            getSpriteAt(i2, 0).draw(canvas);
        }
    }

    public final void finishRound() {
        this.pieceController.drawScore(this);
    }

    public final void resetPlayer(int slot) {
        FadeBarSprites field = this.playerFields[slot];
        for (int i2 = 0; i2 < 3; i2++) {
            field.barSprites[i2].resetTimers();
        }
    }

    public final void setCounter(int i, int digit) {
        this.playerCounters[i].setMeterValue(digit);
    }

    public final void setPlayerActive(int slot, boolean active) {
        this.scoreController.updateCursor(this, slot, active);
    }

    /**
     * For each player, sub-list 1 is drawn at depth -100 and sub-list 2 at depth 0. The counter's
     * count decides how sub-list 2 is placed.
     */
    public final void writeScores(Canvas canvas) {
        for (int i2 = 0; i2 < 2; i2++) {
            canvas.setDepth(-100);
            getSpriteAt(i2, 1).draw(canvas);
            canvas.setDepth(0);
            int check = Globals.counters[i2].getCount();
            EntityList layers = getSpriteAt(i2, 2);
            int ty;
            Sprite view;
            if (check == 5) {
                // Piece x times 16 shifted right by 17. For example, x = 81920 gives 1310720 >> 17
                // = 10, and the list x becomes 10 + view x + width / 2.
                ty = Globals.playerArray[i2].player.pieces[0].entries[0].pixelX * 16 >> 17;
                view = Globals.counters[i2].getBuffer();
                layers.setOffsetX(ty + view.x + (view.width >> 1));
            } else if (check == 6) {
                // Nothing is drawn for this player in state 6
                continue;
            }
            // Any count other than 5 or 6 draws the list at its current offset.
            layers.draw(canvas);
        }
    }

    /**
     * copyState runs first on bars 1 and 0, then on bars 2 and 1, in that order. Bar 2's timers
     * are reset afterwards.
     */
    public final void updatePlayer(int slot) {
        FadeBarSprites field = this.playerFields[slot];
        for (int i2 = 1; i2 < 3; i2++) {
            BlinkEffect.copyState(field.barSprites[i2], field.barSprites[i2 - 1]);
        }
        field.barSprites[2].resetTimers();
    }

    public final void setSpriteValue(int value, int slot) {
        this.playerPieces[slot].drawIndicator(this, value);
    }

    public final void writeMarks(Canvas canvas) {
        for (int i2 = 0; i2 < 2; i2++) {
            canvas.setDepth(100);
            getSpriteAt(i2, 6).draw(canvas);
            canvas.setDepth(100);
            getSpriteAt(i2, 7).draw(canvas);
        }
    }

    /**
     * Activates sub-list 2 of both players, which is lists 2 and 10.
     */
    public final void showReady() {
        getSpriteAt(0, 2).setActive(true);
        getSpriteAt(1, 2).setActive(true);
    }

    public final void animatePlayer(int slot) {
        FadeBarSprites field = this.playerFields[slot];
        for (int i2 = 0; i2 < 3; i2++) {
            field.barSprites[i2].play();
        }
    }

    public final void setPlayerStage(int slot, int i) {
        this.scoreController.moveCursor(slot, i);
    }

    public final void writeStage(Canvas canvas) {
        canvas.setDepth(0);
        getSprite(21).draw(canvas);
        canvas.setDepth(100);
        getSprite(22).draw(canvas);
    }

    public final void startPlayers() {
        this.playerHeads[0].showLabel(this);
    }

    /**
     * Returns true only if all three bars report finished. The loop stops at the first bar that
     * does not, so the bars after it are not asked in that call.
     */
    public final boolean isPlayerDone(int slot) {
        FadeBarSprites field = this.playerFields[slot];
        boolean done = true;
        for (int i2 = 0; i2 < 3; i2++) {
            if (field.barSprites[i2].consumeFinished()) {
                continue;
            } else {
                done = false;
                break;
            }
        }
        return done;
    }

    public final void hideReady() {
        getSprite(19).setActive(false);
    }

    public final boolean isSpriteShown(int slot) {
        return this.playerCounters[slot].isMeterReady();
    }

    public final void startRoundLoop() {
        this.roundController.hideEffect(this);
    }

    public final void startPlayerEffect(int slot) {
        this.playerMarks[slot].showCount(this);
    }

    public final void stopPlayerEffect(int slot) {
        this.playerMarks[slot].refreshCount();
    }

    /**
     * Meant to be called repeatedly. Each step waits for a condition and moves on once it holds.
     * It returns true when step 2 completes and on every later call, until startRound sets the
     * state back to 0.
     */
    public final boolean advanceState() {
        boolean finished;
        switch (this.roundState) {
            case 0:
                // Step 0 waits for the result overlay. It then resets the score lines of both
                // players, lays out the stage frames with the turn count and resets audio.
                if (this.roundController.isPending(this, true)) {
                    this.roundController.advanceState(this);
                    setMode(0, 1);
                    setMode(1, 1);
                    int rankIndex = Globals.turnState.getCount();
                    this.stageController.layoutFrames(this, rankIndex);
                    Globals.audio.reset();
                    this.roundState = 1;
                }
                finished = false;
                break;
            case 1:
                // Step 1 waits on the overlay again, this time with false, then sets up the next
                // panel, the labels and the cursor.
                if (this.roundController.isPending(this, false)) {
                    this.garbageController.layoutNext(this);
                    this.pieceController.resetLabels();
                    int rankIndex2 = Globals.turnState.getCount();
                    this.scoreController.showCursor(this, rankIndex2);
                    this.roundState = 2;
                }
                finished = false;
                break;
            case 2:
                // Step 2 ends the sequence once the stage controller reports finished and its drop
                // speed has been reset.
                if (this.garbageController.isFinished()) {
                    this.garbageController.resetDropSpeed();
                    this.roundState = 3;
                    finished = true;
                    break;
                }
                finished = false;
                break;
            default:
                finished = true;
                break;
        }
        return finished;
    }

    /**
     * Only resets shared list 20, which writeAll draws at depth 100.
     */
    public final void showResult() {
        StageController stage = this.garbageController;
        getSprite(20).reset();
    }

    public final void showPlayerSprite(int slot) {
        this.playerPieces[slot].drawBackground(this);
    }

    public final void resetResult() {
        this.garbageController.tickDrop();
    }

    public final void setGarbage(int garbageSlot) {
        this.scoreController.setSelection(this, garbageSlot);
    }

    public final void startGarbage() {
        this.scoreController.reset(this);
    }

    public final void setGarbageCount(int count) {
        this.scoreController.setMultiplier(count);
    }

    public final void finishGarbage() {
        this.scoreController.initSprites(this);
    }

    public final void setGarbageSlot(int garbageSlot) {
        this.scoreController.advanceScore(this, garbageSlot);
    }

    public final void startEnd() {
        this.resultController.drawFrames(this);
    }

    public final void beginTally(int slot) {
        this.resultController.drawNextPuyo(this, slot);
    }

    public final void finishEnd() {
        this.resultController.drawOjamaFrame(this);
    }

    public final void setPending(int count) {
        this.resultController.setOjamaCount(count);
    }

    public final boolean isTallyReady() {
        return this.resultController.isNextReady();
    }

    public final void setTotal(int value) {
        this.resultController.setCountDigits(value);
    }

    public final void showBonusCleared() {
        this.resultController.drawScoreFrame(this);
    }

    public final void setBonus(int cursor) {
        this.resultController.setBonusCount(cursor);
    }

    public final void completeBonus() {
        this.resultController.drawBonusFrame(this);
    }

    public final void showStage(int slot) {
        this.endController.drawChain(this, slot);
    }

    /**
     * Only resets shared list 22, which writeStage draws at depth 100.
     */
    public final void showEnd() {
        ChainPanel chain = this.endController;
        getSprite(22).reset();
    }

    public final void beginOutro(int step) {
        this.endController.setChainCount(step);
    }

    public final void hideEnd() {
        getSprite(23).reset();
    }

    public final boolean updateOutro(int stepIndex) {
        return this.endController.isChainVisible(stepIndex);
    }

    public final void releaseBoard() {
        this.cursorController.drawCells(this);
    }
}
