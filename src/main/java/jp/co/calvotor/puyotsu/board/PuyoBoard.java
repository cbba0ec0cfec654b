/*
 * Holds one player's board: 128 linked cells, per-column arrays, 32 slot records, and the passes
 * that run over them. placeCell, placeDrop, dropGarbage, shiftCells and resolveChains give cells
 * an action from Globals.actions and call nextTick for each. updateCells then runs the actions
 * bottom-up, and decrementTick and isTickDone count tick back down. shiftCells moves unsupported
 * cells down and lists where they land in pendingIndices. resolveChains searches groups from those
 * cells, scores into game.scoreBoard and starts the pop action. resolveGarbage marks, ahead of
 * time, the groups the current piece would complete.
 */
package jp.co.calvotor.puyotsu.board;

import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * One player's 16x8 grid of {@link PuyoPiece} cells: garbage drops, group detection and scoring,
 * gravity and the per-cell state updates.
 */
public final class PuyoBoard {

    // ---- Public counters ----
    public int attackCount;
    /**
     * Number of valid entries at the front of pendingIndices, rebuilt by every shiftCells pass.
     */
    public int pendingCount;
    public int score;
    public int comboCount;
    public int garbageCount;
    public int clearCount;
    public int pieceCount;
    public int sparkCount;
    public int chainLength;
    public int lastChain;
    public int dropTotal;
    /**
     * Incremented for each garbage cell dropGarbage spawns and decremented for each cell
     * resolveChains or processCell starts popping.
     */
    public int pendingChains;
    public boolean chainActive;
    /**
     * Under game flag 4, canDrop allows a drop only while this is 0.
     */
    public int garbageLimit;
    /**
     * Chooses which pendingAmount slot canDrop reads: 1 when true, 0 when false.
     */
    public boolean hasGarbage;
    public int spawnDelay;
    public int bonusCounter;
    public int frameCounter;
    /** Set by Attack.applyFall: 1 offset, 2 garbage pending. */
    public int mode;

    // ---- Private tables + scratch ----
    // Start offset per column subtracted from dropped garbage in fast mode.
    private final int[] colorOffsets = {0x48, 0x4C, 0x40, 0x54, 0x44, 0x50};
    // Column order in which garbage is dropped; reshuffled unless flag 32 is set.
    private final int[] colorOrder = {0, 3, 2, 5, 1, 4};

    public ActionState stats;
    private PlayerState game;

    /**
     * One flag per cell, set to 1 once a cell joins the current search. It is cleared before each
     * resolveChains or resolveGarbage pass but not between groups, so a cell is searched at most
     * once per pass.
     */
    private int[] visited;
    /**
     * Holds the group being collected. collectLinked appends to it while the caller reads it in
     * order, so it also serves as the search queue.
     */
    private PuyoPiece[] chainCells;
    /**
     * Indices of cells that landed in the last shiftCells pass, only those with index 24 or more
     * (row 3 or greater).
     */
    public int[] pendingIndices;
    public int[] garbageBuffer;

    // 16 rows × 8 cols = 128 cells (index = row*8 + col; col 0 + col 7 border)
    public PuyoPiece[] cells;
    public EmptyHolder[] cellInfo;

    /**
     * Landing height per column, in the same units as fallSpeed: (row - 3) << 17, so each row is
     * 131072. shiftCells sets it to Integer.MIN_VALUE while a column has no moved cell yet.
     */
    public int[] fallThresholds;
    public int[] columnFlags;
    public int[] columnLimits;
    public int[] columnTimers;
    public CellSlot[] slots;

    private int phase;
    /**
     * Count of cell actions started through nextTick since the last reset or resetTick.
     */
    private int tick;
    /**
     * Bit 4 is read by isPaused; bit 1 is cleared by clearFlag1; addFlags sets bits.
     */
    private int flags;

    // ---- Init-once scratch (allocated in ctor, not per action) ----
    private int[] tempSlots;
    /**
     * In shiftCells, the lowest cell of each column that a falling cell may move into.
     */
    private PuyoPiece[] dropCells;
    private int[] dropOffsets;
    private int[] lineBuffer;
    /**
     * In dropGarbage it first holds the column pool for the shuffle, then the free row of each
     * column.
     */
    private int[] nextColors;
    /**
     * In dropGarbage, the number of cells already dropped into each column during the current
     * call.
     */
    private int[] colorUsed;

    // Start position of a cell's fall animation; fast mode uses a different curve.
    private static int computeOffset(int value, boolean flag) {
        // value is a row position, (row - 3) << 17, so value >> 12 is 32 per row. In fast mode row
        // 3 gives value 0 and (480 - 0) * 532 = 255360. Otherwise 1703936 is the position of row
        // 16, so board rows use (416 - value >> 12) * 612 + value, which gives 254592 for row 3.
        // Larger values pass through unchanged.
        return flag ? ((480 - (value >> 12)) * 532 + value) : ((value < 1703936) ? ((416 - (value >> 12)) * 612 + value) : value);
    }


    // ---- Ctor: allocate arrays + link the cells ----
    public PuyoBoard(PlayerState game) {
        this.stats = new ActionState();
        this.game = game;

        this.visited = new int[128];
        this.chainCells = new PuyoPiece[72];
        this.pendingIndices = new int[72];
        this.garbageBuffer = new int[4];

        this.cells = new PuyoPiece[128];  // 16 rows × 8 cols = 128
        this.cellInfo = new EmptyHolder[128];

        for (int cellIdx = 0; cellIdx < 128; cellIdx++) {
            // Each cell keeps its own index so searches can map a cell back to visited and
            // pendingIndices.
            this.cells[cellIdx] = new PuyoPiece(this);
            this.cells[cellIdx].index = cellIdx;
            // Columns 0 and 7 are walls and row 15 the floor; nothing ever clears them.
            if ((cellIdx & 7) == 0 || (cellIdx & 7) == 7 || cellIdx >= 120) this.cells[cellIdx].setColor(7);
            this.cellInfo[cellIdx] = new EmptyHolder();
        }

        // ---- Wire cell neighbor pointers --------------
        // Each cell is linked to the cells at n + 8, n - 8, n + 1 and n - 1, in that order.
        // Edge cells get null.
        for (int n = 0; n < 128; n++) {
            int col = n & 7;         // n % 8
            int row = n >> 3;        // n / 8
            PuyoPiece below = (row > 0) ? this.cells[n - 8] : null;
            PuyoPiece above = (row < 15) ? this.cells[n + 8] : null;
            PuyoPiece leftCell = (col > 0) ? this.cells[n - 1] : null;
            PuyoPiece rightCell = (col < 7) ? this.cells[n + 1] : null;
            this.cells[n].link(above, below, rightCell, leftCell);
        }

        this.fallThresholds = new int[8];
        this.columnFlags = new int[8];
        this.columnLimits = new int[8];
        this.columnTimers = new int[8];
        this.slots = new CellSlot[32];
        for (int i = 0; i < 32; i++) {
            this.slots[i] = new CellSlot(this);
        }
        // ---- Pre-allocate per-instance scratch arrays (init-once, not per action) ----
        this.lineBuffer = new int[30];
        this.nextColors = new int[6];
        this.colorUsed = new int[6];
        this.tempSlots = new int[4];
        this.dropCells = new PuyoPiece[6];
        this.dropOffsets = new int[6];
    }

    private void clearVisited() {
        for (int i = 0; i < this.visited.length; i++) {
            this.visited[i] = 0;
        }
    }

    private int nextTick() {
        return ++this.tick;
    }

    /**
     * Clears counters, queues and per-column and per-slot records. The grid cells, fallThresholds,
     * frameCounter and mode are left as they are.
     */
    public final void reset() {
        this.stats.clear();
        this.pendingCount = 0;
        for (int i = 0; i < 72; ++i) {
            this.pendingIndices[i] = 0;
        }
        this.score = 0;
        this.comboCount = 0;
        for (int i = 0; i < this.garbageBuffer.length; ++i) {
            this.garbageBuffer[i] = 0;
        }
        this.phase = 0;
        this.garbageCount = 0;
        this.flags = 0;
        this.clearCount = 0;
        for (int i = 0; i < 8; ++i) {
            this.columnFlags[i] = 0;
            this.columnLimits[i] = 0;
            this.columnTimers[i] = 0;
        }
        for (int i = 0; i < 32; ++i) {
            CellSlot slot = this.slots[i];
            slot.state = 0;
            slot.timer = 0;
            slot.count = 0;
            slot.level = 0;
            slot.extra = 0;
        }
        this.pieceCount = 0;
        this.sparkCount = 0;
        this.chainLength = 0;
        this.lastChain = 0;
        this.dropTotal = 0;
        this.pendingChains = 0;
        this.chainActive = false;
        this.garbageLimit = 0;
        this.hasGarbage = false;
        this.spawnDelay = 0;
        this.tick = 0;
        this.bonusCounter = 0;
        this.attackCount = 0;
    }

    public final void setPhase(int value) {
        this.phase = value;
    }

    /**
     * Place a board cell and set up its position.
     *
     * @param col   column
     * @param row   row
     * @param color cell kind; kinds 0 and 7 keep their state
     */
    public final void placeCell(int col, int row, int color) {
        // Calls with a column of 8 or more or a row of 16 or more do nothing.
        if (col < 8 && row < 16) {
            PuyoPiece piece = this.cells[(row << 3) + col];
            boolean flag = this.game.isFastMode();
            piece.setColor(color);
            // Horizontal position is (col - 1) << 17, so column 1 is 0 and each column adds
            // 131072.
            piece.score = col - 1 << 17;
            piece.fallSpeed = computeOffset(row - 3 << 17, flag);
            piece.links[0] = 0;
            if (color != 0 && color != 7) {
                piece.stateFlag = 0;
                piece.setLockCount(0);
                piece.resetOffsets();
                // A kind other than 0 or 7 gets no new action; it keeps running its current one.
                piece.nextState = piece.currentState;
            }
        }
    }

    /**
     * Place a cell and give it either a landing state or a falling animation.
     *
     * @param col    column
     * @param row    row
     * @param x      row the fall animation starts from
     * @param kind   cell kind
     * @param scored if non-zero, the cell lands in place and keeps this value in links[0]
     */
    public final void placeDrop(int col, int row, int x, int kind, int scored) {
        PuyoPiece piece = this.cells[(row << 3) + col];
        piece.setColor(kind);
        piece.stateFlag = 0;

        // Landing path: the position is set directly to (row - 3) << 17 with no fall curve, and
        // the cell starts on action 5.
        if (scored != 0) {
            piece.score = col - 1 << 17;
            piece.fallSpeed = row - 3 << 17;
            piece.setLockCount(1);
            piece.resetState();
            piece.nextState = Globals.actions.getAction(5);
            piece.links[0] = scored;
            piece.spawnGarbage();
            this.nextTick();
        } else {
            piece.setLockCount(3);
            piece.resetState();
            piece.score = col - 1 << 17;
            // Falling path: the fall starts at row x through computeOffset, while the landing
            // height recorded below is the target row.
            piece.fallSpeed = computeOffset(x - 3 << 17, this.game.isFastMode());
            piece.nextState = Globals.actions.getAction(4);
            // links[0] keeps the start position for the fall action, alongside the three fixed
            // values after it.
            piece.links[0] = piece.fallSpeed;
            piece.links[1] = 4096;
            piece.links[2] = 0;
            piece.links[3] = 3276;
            // The landing height of the column is the cell's own row.
            this.fallThresholds[col] = row - 3 << 17;
            this.nextTick();
        }
        piece.resetOffsets();
    }

    public final int getPhase() {
        return this.phase;
    }

    // Sets up one falling garbage cell; weight 0 marks a cell that is not the first in its column.
    private void spawnCell(int col, int row, int startY, int delay, int weight) {
        boolean fastMode = this.game.isFastMode();
        PuyoPiece piece = this.cells[(row << 3) + col];
        // Kind 134 is 0x80 | 6, with the same 0x80 bit that shiftCells sets on moving cells, and 6
        // is the kind that processCell pops next to a group.
        piece.setColor(134);
        piece.stateFlag = 0;
        piece.setLockCount(3);
        piece.score = col - 1 << 17;
        // startY counts 32 per row, so << 12 gives 131072 per row. With no fast-mode shift, the
        // first row of garbage (startY 0) starts at -16 << 12 = -65536, and the next row (startY
        // -32) starts at -48 << 12.
        piece.fallSpeed = startY - 16 << 12;
        piece.resetOffsets();
        // Only the first cell of a column gets action 3 and sets that column's landing height.
        if (weight == 0) {
            piece.nextState = Globals.actions.getAction(2);
        } else {
            piece.nextState = Globals.actions.getAction(3);
            this.fallThresholds[col] = row - 3 << 17;
        }
        piece.links[3] = 4096;
        piece.links[0] = piece.fallSpeed;
        piece.links[1] = 31456;
        // The delay is the row number within the drop (0, 1, 2, ...), so later rows wait longer;
        // fast mode makes it 0 for every cell.
        piece.links[2] = fastMode ? 0 : delay;
        // The first cell in a column stores the size value dropGarbage passed in; later cells
        // store -1.
        piece.flags = weight - 1;
        this.nextTick();
    }

    // Drops up to incomingAmount garbage cells, one per column in the queue's column order,
    // stacking further rows above. The column order is reshuffled first unless flag 32 is set;
    // fast mode shifts each column's start position.
    public final void dropGarbage(int incomingAmount) {
        boolean fastModeFlag;
        int offsetMalus;
        int dispatchDepth;
        int bottomRow;
        int topRow;

        fastModeFlag = this.game.isFastMode();
        int[] lb = this.colorOffsets;
        int[] cg = this.colorOrder;
        int[] cc = this.lineBuffer;
        int[] cs = this.nextColors;
        int[] cf = this.colorUsed;
        // The amount is capped at the queue count, so asking for more than is queued drops only
        // what is queued.
        if (incomingAmount > this.game.attackQueue.count) {
            incomingAmount = this.game.attackQueue.count;
        }
        if (!this.game.hasFlag(32)) {
            int remaining = 6;
            for (int idx = 0; idx < 6; ++idx) {
                cs[idx] = idx;
            }
            for (int idx = 0; idx < 6; ++idx) {
                bottomRow = remaining--;
                PlayerState owner = this.game;
                // Advances chainStep with a linear congruential step. (chainStep >> 16 &
                // MAX_VALUE) % remaining then picks one of the columns still in the pool, and the
                // loop below closes the gap it leaves. After six picks colorOrder holds a
                // permutation of 0..5, which is kept for later calls.
                owner.chainStep = owner.chainStep * 1103515245 + 12345;
                topRow = bottomRow != 0 ? (owner.chainStep >> 16 & Integer.MAX_VALUE) % bottomRow : 0;
                cg[idx] = cs[topRow];
                for (int m = topRow; m < remaining; ++m) {
                    cs[m] = cs[m + 1];
                }
            }
        }
        for (int idx = 1; idx <= 6; ++idx) {
            cs[idx - 1] = this.countFreeBelow(idx);
            cf[idx - 1] = 0;
        }
        // Any excess spills into the bonus. For example, with pendingAmount 3 and 5 incoming, the
        // amount becomes -2, so pendingBonus[0] drops by 2 and the amount is set to 0.
        this.game.attackQueue.pendingAmount[0] = this.game.attackQueue.pendingAmount[0] - incomingAmount;
        if (this.game.attackQueue.pendingAmount[0] < 0) {
            this.game.attackQueue.pendingBonus[0] = this.game.attackQueue.pendingBonus[0] + this.game.attackQueue.pendingAmount[0];
            this.game.attackQueue.pendingAmount[0] = 0;
        }
        dispatchDepth = incomingAmount;
        offsetMalus = 0;
        // Size value, about depth × 640 / 30. For 6 cells: 6 << 8 = 1536, × 5 = 7680, >> 1 = 3840,
        // / 30 = 128, then | 0x1000 gives 0x1080. Twelve or more cells reach the cap of 256.
        bottomRow = (dispatchDepth << 8) * 5 >> 1;
        bottomRow /= 30;
        if (bottomRow > 256) {
            bottomRow = 256;
        }
        if (dispatchDepth >= 6) {
            bottomRow |= 0x1000;
        }
        topRow = 0;
        // Each pass of the outer loop drops up to six cells and then moves one row up through
        // topRow.
        while (dispatchDepth > 0) {
            for (int depthStep = 0; depthStep < 6 && dispatchDepth > 0; ++depthStep, --dispatchDepth) {
                int colorType = cg[this.game.attackQueue.total];
                int spawnRow = cs[colorType];
                // A column whose free row is below 2 gets no cell, but the queue position still
                // advances and the cell still counts toward incomingAmount.
                if (spawnRow >= 2) {
                    int cellIndex = colorType;
                    // The next cell in this column stacks one row higher.
                    cs[cellIndex] = cs[cellIndex] - 1;
                    ++this.pendingChains;
                    if (fastModeFlag) {
                        offsetMalus = lb[colorType];
                    }
                    if (cf[colorType] == 0) {
                        this.spawnCell(colorType + 1, spawnRow, (topRow << 5) - offsetMalus, -topRow, bottomRow + 1);
                    } else {
                        this.spawnCell(colorType + 1, spawnRow, (topRow << 5) - offsetMalus, -topRow, 0);
                    }
                    ++cf[colorType];
                }
                // The queue position wraps through 0..5, so successive drops continue the same
                // column order.
                int queueRef = this.game.attackQueue.total;
                queueRef = queueRef + 1;
                this.game.attackQueue.total = queueRef;
                if (queueRef >= 6) {
                    this.game.attackQueue.total = 0;
                }
            }
            --topRow;
        }
        this.game.attackQueue.commitPending();
        Globals.renderer.stopPlayerEffect(this.game.playerIndex);
    }

    /**
     * Walks up from row 14 (index colorType + 112) while cells are occupied, for at most 14 steps.
     * It returns the row of the lowest empty cell. For example, cells at rows 14 and 13 give 12,
     * and a column full up to row 1 gives 0.
     */
    public final int countFreeBelow(int colorType) {
        int filled = 0x10 - 2;
        int cellIndex = colorType + 112;
        for (int step = 0xE; step > 0 && this.cells[cellIndex].color() != 0; --step, cellIndex -= 8, --filled) {
        }
        return filled;
    }

    public final PlayerState getGame() {
        return this.game;
    }

    public final void addFlags(int mask) {
        this.flags = this.flags | mask;
    }

    // Collects the connected group of each pending cell; groups of at least minChain cells
    // are scored and popped together with their garbage neighbours.
    public final boolean resolveChains() {
        ScoreState res = this.game.scoreBoard;
        int offsetGroup = 0;
        int chainCellCount = 0;
        int lastIndex = 0;
        boolean hadChain = false;
        // Only these per-pass fields are cleared here; sum, perColorCount, maxChain and chains
        // keep adding up across calls.
        res.points = 0;
        res.total = 0;
        res.clears = 0;
        res.mask = 0;
        int scoredMinChain = 0;
        while (scoredMinChain < 6) {
            res.perColor[scoredMinChain] = 0;
            ++scoredMinChain;
        }
        this.clearVisited();
        for (int pi = 0; pi < this.pendingCount; ++pi) {
            int sparkIdx = this.pendingIndices[pi];
            PuyoPiece sparkRef = this.cells[sparkIdx];
            // Skips cells already in a group this pass and cells whose stateFlag is 0.
            if (this.visited[sparkIdx] != 0 || sparkRef.stateFlag == 0) continue;
            int chainCellIndex = 0;
            this.chainCells[0] = sparkRef;
            this.visited[sparkIdx] = 1;
            chainCellCount = 1;
            // Breadth-first walk: collectLinked appends same-kind neighbours until the read index
            // catches up with the count.
            while (chainCellIndex < chainCellCount) {
                chainCellCount = this.collectLinked((CellNode)this.chainCells[chainCellIndex], chainCellCount);
                ++chainCellIndex;
            }
            int minChain = this.game.padState.popCount;
            final var mergeCount = chainCellCount;
            // A group smaller than popCount is not scored, but its cells stay marked visited, so
            // no later pending cell searches it again.
            if (mergeCount >= minChain) {
                scoredMinChain = chainCellCount;
                int colorGroup = sparkRef.color() - 1;
                res.mask |= 1 << colorGroup;
                res.total += scoredMinChain;
                res.sum += scoredMinChain;
                res.perColor[colorGroup] += scoredMinChain;
                res.perColorCount[colorGroup] += scoredMinChain;
                // The bonus index is capped at 12 cells: a 5-cell group reads groupBonus[4], and a
                // 15-cell group reads groupBonus[11].
                int clearIdx = scoredMinChain > 0xC ? 0xC : scoredMinChain;
                res.points += this.game.padState.groupBonus[clearIdx - 1];
                if (res.maxChain < scoredMinChain) {
                    res.maxChain = scoredMinChain;
                }
                lastIndex = sparkRef.index;
                for (clearIdx = 0; clearIdx < scoredMinChain; ++clearIdx) {
                    PuyoPiece chainCell = this.chainCells[clearIdx];
                    // Each popped cell checks all four neighbours, so garbage next to the group
                    // pops as well.
                    this.processCell((PuyoPiece)chainCell.neighbors[1]);
                    this.processCell((PuyoPiece)chainCell.neighbors[0]);
                    this.processCell((PuyoPiece)chainCell.neighbors[3]);
                    this.processCell((PuyoPiece)chainCell.neighbors[2]);
                    chainCell.links[0] = 0;
                    chainCell.links[1] = 0;
                    // The pop delay cycles through 0, 2, 4, 6, 8 across the cells popped in this
                    // pass.
                    chainCell.links[2] = offsetGroup;
                    this.game.isFastMode();
                    chainCell.links[2] *= 2;
                    chainCell.nextState = Globals.actions.getAction(7);
                    this.nextTick();
                    --this.pendingChains;
                    offsetGroup = (offsetGroup + 1) % 5;
                }
                hadChain = true;
            }
        }
        if (hadChain) {
            // The offset comes from the starting cell of the last group scored in this pass.
            this.game.attackQueue.setOffset(lastIndex);
            ++res.chains;
            if (res.mask != 0) {
                // colorBonus is indexed by the set of kinds popped; for example, groups of kinds 1
                // and 3 give mask 0b101, which is 5.
                res.points += this.game.padState.colorBonus[res.mask];
            }
        }
        return hadChain;
    }

    /**
     * Appends each unvisited neighbour of the same kind as parent, marks it visited, and returns
     * the new group size.
     */
    private int collectLinked(CellNode parent, int idx) {
        int dir = 0;
        while (dir < 4) {
            CellNode neighbor = parent.neighbors[dir];
            // The neighbour in direction 1 joins only when it reports isFalling.
            boolean canTraverse = dir != 1 || neighbor.isFalling();
            if (canTraverse && this.visited[neighbor.index] == 0 && parent.color() == neighbor.color()) {
                this.visited[neighbor.index] = 1;
                this.chainCells[idx] = (PuyoPiece)neighbor;
                ++idx;
            }
            ++dir;
        }
        return idx;
    }

    // Neighbour of a popped group: kind 6 cells pop with it, kind 8 cells count a hit.
    private void processCell(PuyoPiece cell) {
        switch (cell.color()) {
            case 6: {
                // A cell next to two popped cells is already popping: it pops once.
                if (cell.nextState == Globals.actions.getAction(7)) {
                    break;
                }
                this.game.isFastMode();
                cell.resetState();
                cell.nextState = Globals.actions.getAction(7);
                ScoreState clearState = this.game.scoreBoard;
                // A garbage cell counts as a clear only if links[0] is non-zero.
                if (cell.links[0] != 0) {
                    clearState.clears++;
                }
                cell.links[0] = 0;
                cell.links[1] = 0;
                this.nextTick();
                --this.pendingChains;
                clearState.perColor[5]++;
                clearState.perColorCount[5]++;
                break;
            }
            case 8: {
                // Each popped neighbour adds one hit, so a kind 8 cell between two popped cells
                // gets 2.
                cell.links[0] = cell.links[0] + 1;
                break;
            }
        }
    }

    // Moves every cell with an empty cell below it down onto the lowest free cell of its column
    // and records the landing cells for the next group check.
    public final void shiftCells() {
        int col;
        int row;
        PuyoPiece[] cellFell = this.dropCells;
        int[] cellFell2 = this.dropOffsets;
        for (col = 0; col < 6; ++col) {
            // Index 113 + col is row 14, the lowest playable row of column col + 1.
            cellFell[col] = this.cells[113 + col];
            cellFell2[col] = 0;
            // Unset until the column's lowest moved cell sets it; SlowFall raises it per landing.
            this.fallThresholds[col + 1] = Integer.MIN_VALUE;
        }
        this.pendingCount = 0;
        row = 14;
        // The scan goes bottom-up, so once a lower cell has moved, its old cell is empty and the
        // cell above it moves too. A whole stack falls in one pass.
        while (row > 1) {
            int flags = (row << 3) + 1;
            for (col = 0; col < 6; ++col) {
                int mask = flags + col;
                PuyoPiece src = this.cells[mask];
                if (src.color() != 0) {
                    if (src.color() == 6) {
                        src.links[0] = 0;
                    }
                    // Example: a column has cells at rows 14 and 11. Row 14 rests on the floor, so
                    // dest moves up to row 13. The row 11 cell has an empty cell below it, so it
                    // moves into row 13, the landing height becomes 10 << 17, and row 13's index
                    // is added to pendingIndices.
                    if (src.neighbors[0].color() == 0) {
                        PuyoPiece dest = cellFell[col];
                        if (this.fallThresholds[col + 1] == Integer.MIN_VALUE) {
                            this.fallThresholds[col + 1] = (dest.index >> 3) - 3 << 17;
                        }
                        int offset = cellFell2[col];
                        // The 0x80 bit marks the moved cell.
                        dest.setColor(0x80 | src.color());
                        dest.stateFlag = 0;
                        dest.setLockCount(3);
                        // The old position is copied so the fall animation starts where the cell
                        // was.
                        dest.score = src.score;
                        dest.fallSpeed = src.fallSpeed;
                        dest.nextState = Globals.actions.getAction(1);
                        dest.links[0] = src.fallSpeed;
                        dest.links[1] = 0x20000;
                        dest.links[2] = offset;
                        dest.links[3] = src.links[3];
                        dest.landingTimer = src.landingTimer;
                        dest.resetOffsets();
                        int n = this.game.playerIndex;
                        PuyoPiece.resetPiece(src);
                        this.nextTick();
                        // Landing cells above row 3 are not queued for the group search.
                        if (cellFell[col].index >= 24) {
                            this.pendingIndices[this.pendingCount++] = cellFell[col].index;
                        }
                    }
                    // dest moves up one cell whether or not a cell moved, so it always stays just
                    // above the settled part of the column.
                    cellFell[col] = (PuyoPiece)cellFell[col].neighbors[1];
                }
            }
            --row;
        }
    }

    // Clears the player's landing rows and the group marks left by resolveGarbage.
    public final void resetCellStates() {
        // Clears the player's landing rows and turns the lock count 2 marks in rows 3..14 back to
        // 0.
        int cellFell = 0;
        while (cellFell < 4) {
            this.game.player.clearCounts[cellFell] = 0;
            ++cellFell;
        }
        cellFell = 3;
        while (cellFell <= 14) {
            int n = 1;
            while (n < 7) {
                int cell = (cellFell << 3) + n;
                if (this.cells[cell].getLockCount() == 2) {
                    this.cells[cell].setLockCount(0);
                }
                ++n;
            }
            ++cellFell;
        }
    }

    /**
     * Places the current piece's bodies where they would land, marks with lock count 2 every group
     * of at least popCount cells they would complete, then removes the placed bodies again. Only
     * the marks and the player's clearCounts remain afterwards.
     */
    public final void resolveGarbage() {
        int k;
        int[] connected = this.tempSlots;
        Body[] circle = this.game.player.pieces[0].entries;

        // Clear the group marks of rows 3..14
        for (k = 0; k < 12; ++k) {
            int rowBase = ((k + 3 << 3) + 1);
            this.cells[rowBase + 0].setLockCount(0);
            this.cells[rowBase + 1].setLockCount(0);
            this.cells[rowBase + 2].setLockCount(0);
            this.cells[rowBase + 3].setLockCount(0);
            this.cells[rowBase + 4].setLockCount(0);
            this.cells[rowBase + 5].setLockCount(0);
        }

        // Put the current piece's cells where they would land
        int bodyCount = this.game.player.pieces[0].time >> 4;
        int cellFell = 0;
        // Bodies are placed in SCAN_ORDER for the current rotation. Each placed body fills its
        // cell, so a later body in the same column lands one row higher.
        for (int rot = 0; rot < 4; ++rot) {
            int bodyIdx = Player.SCAN_ORDER[this.game.player.rotation][rot];
            if (bodyIdx >= bodyCount) continue;
            int col = circle[bodyIdx].col;
            int freeRows = this.countFreeBelow(col);
            // A body whose column has no free row at 3 or below is not placed, and its clearCounts
            // entry is set to 0.
            if (freeRows >= 3) {
                this.game.player.clearCounts[bodyIdx] = freeRows + 1;
                connected[cellFell] = (freeRows << 3) + col;
                PuyoPiece c = this.cells[connected[cellFell]];
                c.setColor(circle[bodyIdx].kind);
                c.stateFlag = 0;
                c.score = col - 1 << 17;
                c.fallSpeed = freeRows - 3 << 17;
                c.startFall();
            } else {
                this.game.player.clearCounts[bodyIdx] = 0;
                connected[cellFell] = 0;
            }
            ++cellFell;
        }

        // Mark the groups those cells would complete

        this.clearVisited();
        // visited is not cleared between bodies, so bodies that fall into the same group search it
        // only once.
        var n = 0;
        int i = 0;
        while (i < bodyCount) {
            if (connected[i] != 0) {
                var root = this.cells[connected[i]];
                this.chainCells[0] = root;
                this.visited[root.index] = 1;
                cellFell = 0;
                n = 1;
                while (cellFell < n) {
                    var state = this.chainCells[cellFell];
                    n = this.collectLinked(state, n);
                    ++cellFell;
                }
                int limit = this.game.padState.popCount;
                var c = n;
                if (c >= limit) {
                    k = n;
                    int j = 0;
                    while (j < k) {
                        var cell = this.chainCells[j];
                        cell.setLockCount(2);
                        ++j;
                    }
                }
            }
            ++i;
        }

        // Remove the temporary cells again
        k = 0;
        // finish() and then kind 0 leave the cells empty, so the preview does not change the
        // board.
        while (k < bodyCount) {
            if (connected[k] != 0) {
                PuyoPiece cell2 = this.cells[connected[k]];
                cell2.finish();
                cell2.setColor(0);
            }
            ++k;
        }
    }

    /**
     * Returns false unless game.hasFlag(262168) holds, whatever the board contains. When it holds,
     * returns true only if rows 2..14 of columns 1..6 are all kind 0.
     */
    public final boolean isBoardEmpty() {
        if (this.game.hasFlag(262168)) {
            for (int i = 2; i < 15; ++i) {
                int cell = (i << 3) + 1;
                for (int col = 1; col < 7; ++col) {
                    if (this.cells[cell].color() == 0) {
                        ++cell;
                        continue;
                    }
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    // True while garbage is pending; with flag 4 set only when garbageLimit is 0.
    public final boolean canDrop() {
        // The pendingAmount slot is chosen by hasGarbage: 1 when true, 0 when false.
        if (this.game.attackQueue.pendingAmount[this.hasGarbage ? 1 : 0] <= 0) {
            return false;
        }
        return !this.game.hasFlag(4) || this.garbageLimit == 0;
    }

    public final void resetTick() {
        this.tick = 0;
    }

    public final int getTick() {
        return this.tick;
    }

    /**
     * A tick of 0 or less counts as done; a negative value is set back to 0.
     */
    public final boolean isTickDone() {
        if (this.tick > 0) {
            return false;
        }
        this.tick = 0;
        return true;
    }

    /**
     * Never goes below 0 and returns the new count.
     */
    public final int decrementTick() {
        if (this.tick > 0) {
            this.tick -= 1;
        }
        return this.tick;
    }

    public final boolean isPaused() {
        return (this.flags & 4) != 0;
    }

    public final void clearFlag1() {
        this.flags &= 0xFFFFFFFE;
    }

    // Runs the state handler of every occupied cell, column by column from the bottom up.
    public final void updateCells() {
        // Rows 14 down to 1 in each column, so a cell's handler runs after the handlers of the
        // cells below it. Walls, empty cells and cells with no action are skipped.
        for (int col = 1; col < 7; ++col) {
            for (int row = 14; row > 0; --row) {
                PuyoPiece piece = this.cells[(row << 3) + col];
                if (piece.color() == 0 || piece.color() == 7 || piece.nextState == null) continue;
                piece.nextState.update(this.game, piece);
            }
        }
    }
}
