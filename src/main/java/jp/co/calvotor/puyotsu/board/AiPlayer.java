/*
 * Chooses where a computer-controlled player puts each falling pair, then turns that choice into
 * pad button presses frame by frame. think copies the player's field into cells, clears planList
 * and works out the garbage goal with updateTargets. runStateMachine then tries every column and
 * rotation on workCells, optionally stacking the following piece on shadowCells, scores each
 * result with simulateChain and the weight tables, and keeps the best result per chain length in
 * planList. decideInput picks one planList entry from the danger level and garbage targets, and
 * updateInput presses move, rotate and button 8 until the piece matches it. startGame must run
 * first, because it sets the walls, weights, delays, flags and powerTable that the search reads;
 * all steps share the scratch boards and counters kept in fields.
 */
package jp.co.calvotor.puyotsu.board;

import jp.co.calvotor.puyotsu.core.AppState;
import jp.co.calvotor.puyotsu.engine.random.Rng;
import jp.co.calvotor.puyotsu.tables.ComboBonusTable;
import jp.co.calvotor.puyotsu.tables.RotationLimitTable;
import jp.co.calvotor.puyotsu.tables.Tables;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * CPU opponent. Tries every placement of the current piece on a copy of the
 * board, scores the results and then drives the pad inputs towards the chosen
 * placement.
 */
public final class AiPlayer {
    /**
     * Builds four separate boards of 16 rows by 8 columns, each indexed as row * 8 + column, and
     * links every cell to its below, above, right and left neighbour. Cells on row 0, row 15,
     * column 0 or column 7 get null for the missing direction. The flood queues hold 72 entries,
     * which is 6 playable columns times 12 rows. All play-style fields start at zero here, and
     * startGame fills them later.
     */
    public AiPlayer(PlayerState playerState) {
        this.game = playerState;
        this.visitedFlags = new int[128];
        this.floodQueue = new Cell[72];
        this.reachFlags = new int[128];
        this.reachQueue = new Cell[72];
        // scratchCells keeps an untouched copy of workCells while evaluateBoard tries each trigger
        // group, so every trial can restore the board it started from.
        this.scratchCells = new Cell[128];
        for (int i = 0; i < 128; i++) {
            this.scratchCells[i] = new Cell();
        }
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 8; col++) {
                // The shift binds after the subtraction, so (row - 1 << 3) is (row - 1) * 8, the
                // cell one row lower in the same column.
                Cell below = (row > 0) ? this.scratchCells[(row - 1 << 3) + col] : null;
                Cell above = (row < 15) ? this.scratchCells[(row + 1 << 3) + col] : null;
                Cell left = (col > 0) ? this.scratchCells[(col - 1) + (row << 3)] : null;
                Cell right = (col < 7) ? this.scratchCells[(col + 1) + (row << 3)] : null;
                this.scratchCells[(row << 3) + col].link(below, above, right, left);
            }
        }
        // sequence lists the cell indices the next pop scan starts from; placeWorkCell and the
        // fall step of simulateChain append to it.
        this.sequence = new int[72];
        this.cells = new Cell[128];
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 8; col++) {
                this.cells[(row << 3) + col] = new Cell();
            }
        }
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 8; col++) {
                Cell below = (row > 0) ? this.cells[(row - 1 << 3) + col] : null;
                Cell above = (row < 15) ? this.cells[(row + 1 << 3) + col] : null;
                Cell left = (col > 0) ? this.cells[(col - 1) + (row << 3)] : null;
                Cell right = (col < 7) ? this.cells[(col + 1) + (row << 3)] : null;
                this.cells[(row << 3) + col].link(below, above, right, left);
            }
        }
        this.workCells = new Cell[128];
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 8; col++) {
                this.workCells[(row << 3) + col] = new Cell();
            }
        }
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 8; col++) {
                Cell below = (row > 0) ? this.workCells[(row - 1 << 3) + col] : null;
                Cell above = (row < 15) ? this.workCells[(row + 1 << 3) + col] : null;
                Cell left = (col > 0) ? this.workCells[(col - 1) + (row << 3)] : null;
                Cell right = (col < 7) ? this.workCells[(col + 1) + (row << 3)] : null;
                this.workCells[(row << 3) + col].link(below, above, right, left);
            }
        }
        // shadowCells holds workCells as they were after the first piece, while the follow-up
        // piece is tried on top of that result.
        this.shadowCells = new Cell[128];
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 8; col++) {
                this.shadowCells[(row << 3) + col] = new Cell();
            }
        }
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 8; col++) {
                Cell below = (row > 0) ? this.shadowCells[(row - 1 << 3) + col] : null;
                Cell above = (row < 15) ? this.shadowCells[(row + 1 << 3) + col] : null;
                Cell left = (col > 0) ? this.shadowCells[(col - 1) + (row << 3)] : null;
                Cell right = (col < 7) ? this.shadowCells[(col + 1) + (row << 3)] : null;
                this.shadowCells[(row << 3) + col].link(below, above, right, left);
            }
        }

        // cellWeights gets values clamped to 0..50 in startGame; each group found when scoring a
        // placement without a chain costs (50 - weight) << 8 points.
        this.cellWeights = new int[128];

        this.cellTargets = new int[128];
        // keyStates[0] and keyStates[1] receive copies of the player's pieces 1 and 2 in think;
        // loadPiece reads slot 0 for the first board and slot 1 for the follow-up.
        this.keyStates = new StateBuffer[2];
        for (int i = 0; i < 2; i++) {
            this.keyStates[i] = new StateBuffer();
        }
        this.columnDepths = new int[7];
        // plans is per-placement scratch: slot 0 holds the score without a chain, slot 1 the
        // garbage of a chain on the first board, slot 2 the garbage of a chain found with the
        // follow-up piece.
        this.plans = new Candidate[3];
        for (int i = 0; i < 3; i++) {
            this.plans[i] = new Candidate();
        }
        // planList slots: 0 is the best placement without a chain, 1 an all-clear result, 2 a
        // chain reached with the follow-up piece, and 3 to 17 chains of 1 to 15 links (index =
        // chains + 2, capped at 17).
        this.planList = new Candidate[18];
        for (int i = 0; i < 18; i++) {
            this.planList[i] = new Candidate();
        }
        this.pieceColors = new int[4];
        this.pieceColorsPrev = new int[4];
        // colorChains counts the puyos popped per color in the last simulation, indexed by color -
        // 1, for colors 1 to 6.
        this.colorChains = new int[6];
        this.targetChains = new int[6];
        this.difficulty = 0;
        this.skillLevel = 0;
        this.openingPattern = 0;
        this.dropStyle = 0;
        this.dropHoldTime = 0;
        this.rotationStyle = 0;
        this.oddRotationChance = 0;
        this.firstPlanChance = 0;
        this.openingFastDrop = false;
        this.wanderTime = 0;
        this.dropTime = 0;
        // columnMinFill and columnMaxHeight have eight entries so board columns 1..6 can index
        // them directly; startGame fills the two wall entries as well.
        this.columnMinFill = new int[8];
        this.columnMaxHeight = new int[8];
        this.forceFirstPlan = false;
        this.preferOddRotation = false;
        // columnAllowed is indexed by board column; runStateMachine recomputes it at the start of
        // every search.
        this.columnAllowed = new boolean[8];
        this.wallSide = 0;
        this.inOpening = false;
        this.inputRotation = 0;
        this.inputColumn = 0;
        this.inputRow = 0;
        this.inputDepth = 0;
        this.randomSlide = false;
        this.dropDelayCounter = 0;
        this.moveDelayCounter = 0;
        this.dropState = 0;
        this.dropCounter = 0;
        this.approachState = 0;
        this.wanderState = 0;
        this.wanderCounter = 0;

        // The evaluator is reused for every simulation: simulateChain writes the garbage sent and
        // the shape penalty into it.
        this.evaluator = new Evaluator(this);
        // columnFill is scratch for the fall step and holds one landing index per board column.
        this.columnFill = new int[8];
        this.currentColors = new int[4];
    }

    /**
     * Among the valid plans from index 3 up to {@code chainLimit + 2} that send at
     * least {@code minScore}, pick the one with the highest potential.
     */
    private int pickPlanColumn(int minScore, int chainLimit) {
        // bestIndex starts at 0 and is returned unchanged when no plan qualifies; callers read 0
        // as "none found", even though planList[0] holds the no-chain placement.
        int bestIndex = 0;
        // Because a plan with n links is stored at index n + 2, chainLimit 15 covers 1 to 15
        // links; for example chainLimit 3 scans indices 3, 4 and 5 only.
        int lastIndex = chainLimit + 2;
        if (lastIndex > 17) {
            lastIndex = 17;
        }
        // With flag 4 the upper bound becomes extraDepth + 2; the do-while still checks index 3
        // once even when that bound is below 3.
        if (hasFlag(4) && lastIndex > this.extraDepth + 2) {
            lastIndex = this.extraDepth + 2;
        }
        int index = 3;
        int bestPotential = -1;
        do {
            // A plan qualifies only if valid and sending at least minScore; the strict comparison
            // keeps the lowest index when several plans share the best potential.
            if (this.planList[index].valid && this.planList[index].score >= minScore
                    && bestPotential < this.planList[index].potential) {
                bestPotential = this.planList[index].potential;
                bestIndex = index;
            }
        } while (++index <= lastIndex);
        return bestIndex;
    }

    /**
     * Runs the chain on workCells. When {@code skipFirstScan} is set the first
     * pass only lets the puyos fall. The garbage sent ends up in
     * {@code result.garbage}, the shape penalty in {@code result.score}; the
     * return value is the number of chains.
     */
    private int simulateChain(Evaluator result, boolean skipFirstScan) {
        // Each simulation starts from baseScore and baseConsumed, which think sets to zero, so one
        // placement's result never carries into the next.
        this.simScore = this.baseScore;
        this.simConsumed = this.baseConsumed;
        result.garbage = 0;
        this.chainBlocksTotal = 0;
        for (int i = 0; i < 6; i++) {
            this.colorChains[i] = 0;
        }
        this.maxChainBlocks = 0;
        this.maxChainScore = 0;
        int penalty = 0;
        // With skipFirstScan the caller has already removed a group by hand, so that removal
        // counts as link 1 and the first pass jumps straight to the fall step.
        int chains = skipFirstScan ? 1 : 0;
        boolean dropped;
        do {
            if (!skipFirstScan) {
                this.attackPower = 0;
                this.chainBlocks = 0;
                this.extraBlocks = 0;
                this.chainMask = 0;
                // visitedFlags is cleared once per popping step, so every group is flood-filled at
                // most once per step even when several queued cells belong to it.
                this.clearLinkMarks();
                boolean popped = false;
                for (int seqIndex = 0; seqIndex < this.sequenceLength; seqIndex++) {
                    int seedCell = this.sequence[seqIndex];
                    Cell startCell = this.workCells[seedCell];
                    // Only queued cells that are unvisited and have at least one link start a
                    // fill; a cell without links is skipped.
                    if (this.visitedFlags[seedCell] == 0 && startCell.links != 0) {
                        this.floodQueue[0] = startCell;
                        this.visitedFlags[seedCell] = 1;
                        int queueSize = 1;
                        // Breadth-first fill: link bits 1, 2, 4 and 8 select neighbours 0 to 3,
                        // which are below, above, right and left in the order the constructor
                        // passed to link. markLinked appends to the queue, so queueSize grows
                        // while the loop runs.
                        for (int queueIndex = 0; queueIndex < queueSize; queueIndex++) {
                            Cell currentCell = this.floodQueue[queueIndex];
                            if ((currentCell.links & 1) != 0) {
                                queueSize = this.markLinked((Cell) currentCell.neighbors[0], queueSize);
                            }
                            if ((currentCell.links & 2) != 0) {
                                queueSize = this.markLinked((Cell) currentCell.neighbors[1], queueSize);
                            }
                            if ((currentCell.links & 4) != 0) {
                                queueSize = this.markLinked((Cell) currentCell.neighbors[2], queueSize);
                            }
                            if ((currentCell.links & 8) != 0) {
                                queueSize = this.markLinked((Cell) currentCell.neighbors[3], queueSize);
                            }
                        }
                        // The group pops once it reaches the rule's popCount. At that moment
                        // floodQueue[0..queueSize-1] holds exactly that group, which popChain
                        // depends on, so popChain must run before the next fill overwrites the
                        // queue.
                        if (queueSize >= this.game.padState.popCount) {
                            popped = true;
                            // chainMask gets bit color - 1; a step popping colors 1 and 3 gives
                            // 0b101 = 5, the index later used for colorBonus and
                            // FallSpeed.colorTable.
                            this.chainMask |= 1 << startCell.color() - 1;
                            this.chainBlocks += queueSize;
                            this.chainBlocksTotal += queueSize;
                            this.colorChains[startCell.color() - 1] += queueSize;

                            // Every popped group larger than 4 lowers the shape score
                            // quadratically: a group of 6 costs (6 - 4)^2 * 100 = 400, and a group
                            // of exactly 4 costs nothing.
                            penalty -= (queueSize - 4) * (queueSize - 4) * 100;

                            // groupBonus is indexed by size - 1 and sizes above 12 share the last
                            // entry, so a group of 15 reads groupBonus[11].
                            int groupIndex = queueSize > 12 ? 12 : queueSize;
                            this.attackPower += this.game.padState.groupBonus[groupIndex - 1];

                            this.popChain(queueSize);
                        }
                    }
                }
                // A step in which nothing pops ends the loop; chains then counts the popping
                // steps, plus the hand-made first link when skipFirstScan was set.
                if (!popped) {
                    break;
                }
                chains++;
                if (this.chainBlocks > this.maxChainBlocks) {
                    this.maxChainBlocks = this.chainBlocks;
                }
                if (FallSpeed.colorTable[this.chainMask] > this.maxChainScore) {
                    this.maxChainScore = FallSpeed.colorTable[this.chainMask];
                }
                // The color bonus adds to the attack and is also charged against the shape score:
                // bonus 3 costs 3 * 3 * 100 = 900.
                int colorBonus = this.game.padState.colorBonus[this.chainMask];
                this.attackPower += colorBonus;
                penalty -= colorBonus * colorBonus * 100;
                int chainIndex;
                // chainIndex is chains clamped to 1..24, so link 30 uses powerTable row 23, the
                // 24th row.
                if (chains > 24) {
                    chainIndex = 24;
                } else if (chains <= 0) {
                    chainIndex = 1;
                } else {
                    chainIndex = chains;
                }
                // The group and color bonuses are scaled by 32 before the link's chain power is
                // added, taken from column 1 of powerTable when altPower is set. The sum is
                // clamped to 32..31968, so the multiplier below is never smaller than 32.
                this.attackPower <<= 5;
                this.attackPower += this.powerTable[chainIndex - 1][this.altPower ? 1 : 0];
                if (this.attackPower > 31968) {
                    this.attackPower = 31968;
                }
                if (this.attackPower < 32) {
                    this.attackPower = 32;
                }
                // The score gain is (popped puyos + extraBlocks) * 10 * attackPower / 32; for
                // example 4 puyos at the minimum attackPower 32 add 40 * 32 >> 5 = 40.
                int blocks = this.chainBlocks * 10 + this.extraBlocks * 10;
                this.simScore += blocks * this.attackPower >> 5;
                int sent;
                // Links below limitLevel send nothing and leave simConsumed unchanged, so their
                // score still counts towards the first link that may send.
                if (this.limitLevel > chainIndex) {
                    sent = 0;
                } else {
                    // The garbage sent is the unconsumed score divided by garbageRate, and the
                    // remainder carries to the next link: with rate 70 and 100 unconsumed, 1 is
                    // sent and 30 stays. When the quotient is 0 but incomingTotal is positive, 1
                    // is counted anyway.
                    int gained = this.simScore - this.simConsumed;
                    sent = gained / this.garbageRate;
                    if (sent == 0 && this.incomingTotal > 0) {
                        sent = 1;
                    }
                    this.simConsumed = this.simScore - gained % this.garbageRate;
                }
                result.garbage += sent;
            }
            // Only the first pass can skip the scan; every later pass pops before it drops.
            skipFirstScan = false;
            // let everything fall and queue the moved puyos for the next scan
            int[] columnFill = this.columnFill;
            // columnFill[col] starts at index col + 8, row 1 of that column, and moves up one row
            // (+8) for every cell that stays or lands.
            for (int col = 0; col < 8; col++) {
                columnFill[col] = col + 8;
            }
            this.sequenceLength = 0;
            dropped = false;
            // Indices 8 to 111 cover rows 1 to 13 in ascending order, so each column is handled
            // bottom-up and a falling puyo lands on cells already settled below it.
            for (int cellIndex = 8; cellIndex < 112; cellIndex++) {
                Cell currentCell = this.workCells[cellIndex];
                // Empty cells and type 7, which startGame writes into the side walls, are skipped
                // without moving the landing pointer.
                if (currentCell.color() != 0 && currentCell.color() != 7) {
                    int col = cellIndex & 7;
                    // A cell resting on a filled cell stays put; otherwise it moves down to the
                    // landing pointer. Only moved cells of type 1 to 5 get new links, are queued
                    // for the next scan and set dropped, so other moved types never cause another
                    // pass.
                    if (currentCell.neighbors[0].color() != 0) {
                        columnFill[col] += 8;
                    } else {
                        Cell landingCell = this.workCells[columnFill[col]];
                        landingCell.setColor(currentCell.color());
                        currentCell.setColor(0);
                        columnFill[col] += 8;
                        if (landingCell.color() <= 5) {
                            currentCell.clearLinks();
                            landingCell.updateLinks();
                            this.sequence[this.sequenceLength++] = landingCell.index;
                            dropped = true;
                        }
                    }
                }
            }
        } while (dropped);
        // result.score carries only the accumulated shape penalty, which is zero or negative; the
        // callers add their own bonuses to it.
        result.score = penalty;
        return chains;
    }

    /**
     * Queues a linked cell for the flood fill if it was not visited yet.
     */
    private int markLinked(Cell targetCell, int queueSize) {
        // Marking at enqueue time keeps a cell from being queued twice, so queueSize never exceeds
        // the number of cells reached.
        if (this.visitedFlags[targetCell.index] == 0) {
            this.visitedFlags[targetCell.index] = 1;
            this.floodQueue[queueSize] = targetCell;
            queueSize++;
        }
        return queueSize;
    }

    /**
     * Picks the wall column (1 or 6) to slide towards when the piece is not yet
     * in {@code column}.
     */
    private int chooseSlideColumn(Body[] bodies, int column) {
        // A piece already in the target column keeps it and nothing changes. Otherwise, when
        // nextBounded(8) returns 0, 1 or 2, the wall on the target's side is chosen, and for any
        // other result the opposite wall.
        if (bodies[0].col != column) {
            if (Rng.nextBounded(this.game, 8) < 3) {
                // Example: piece in column 2 and target 5: the low draws give 6 (towards the
                // target), the others give 1 (away from it).
                if (bodies[0].col >= column) {
                    column = 1;
                } else {
                    column = 6;
                }
            } else if (bodies[0].col < column) {
                column = 1;
            } else {
                column = 6;
            }
            // If the piece already stands against the chosen wall, the other wall is taken, so the
            // result always differs from the piece's column; with the piece in column 1 and the
            // draw choosing 1, the result becomes 6.
            if (bodies[0].col == column && column == 1) {
                column = 6;
            }
            if (bodies[0].col == column && column == 6) {
                column = 1;
            }
        }
        return column;
    }

    /**
     * Sets a cell of the board copy, ignoring rows above 13.
     */
    private void setCell(int col, int row, int puyoType) {
        // Rows 14 and 15 are ignored, so a puyo above row 13 leaves no trace on the board copy.
        if (row < 14) {
            this.cells[(row << 3) + col].setColor(puyoType);
        }
    }

    /**
     * Randomly swaps the entries of {@code order} whose column belongs to
     * {@code group}.
     */
    private void shuffleColumns(int group, int[] order, int[] groups) {
        // groups is indexed by position and never permuted, so only positions whose group matches
        // take part, and entries of other groups keep their place in order.
        int groupSize = 0;
        for (int i = 0; i < 6; i++) {
            if (groups[i] == group) {
                groupSize++;
            }
        }
        if (groupSize > 1) {
            // For each member in turn, the search finds its position and swaps it with a randomly
            // drawn member of the same group; for example groups {1,2,1,1,3,2} and group 1 shuffle
            // positions 0, 2 and 3 among themselves.
            for (int hitIndex = 0; hitIndex < groupSize; hitIndex++) {
                int sourcePos = 0;
                for (int skip = hitIndex; sourcePos < 6; sourcePos++) {
                    if (groups[sourcePos] == group) {
                        if (skip == 0) {
                            break;
                        }
                        skip--;
                    }
                }
                if (sourcePos >= 6) {
                    return;
                }
                int pick = Rng.nextBounded(this.game, groupSize);
                int targetPos;
                for (targetPos = 0; targetPos < 6; targetPos++) {
                    if (groups[targetPos] == group) {
                        if (pick == 0) {
                            break;
                        }
                        pick--;
                    }
                }
                if (targetPos >= 6) {
                    return;
                }
                int temp = order[sourcePos];
                order[sourcePos] = order[targetPos];
                order[targetPos] = temp;
            }
        }
    }

    /**
     * Replaces the color of every neighbour of {@code cellNode} that has
     * {@code currentColor} with {@code nextColor}.
     */
    private static void replaceColor(CellNode cellNode, int currentColor, int nextColor) {
        // The swap is applied to all four neighbours, each compared against the same currentColor,
        // so a cell that receives nextColor here is not changed again by this call.
        for (int i = 0; i < 4; i++) {
            CellNode neighborNode = cellNode.neighbors[i];
            if (neighborNode.color() == currentColor) {
                neighborNode.setColor(nextColor);
            }
        }
    }

    /**
     * Loads the colors and pivot of a piece and resets the placement search.
     */
    private void loadPiece(StateBuffer pieceData) {
        for (int i = 0; i < 4; i++) {
            // kind is copied from all four entries, although only pieceColors[0] and [1] are
            // placed by placeNextPiece.
            this.pieceColors[i] = pieceData.entries[i].kind;
        }
        // pivotColumn keeps the bits of time above the lowest four.
        this.pivotColumn = pieceData.time >> 4;
        this.pieceRotation = 0;
        // The search runs columns 1 up to lastColumn (6) and rotations 1 up to maxRotation. Style
        // 1 only tries rotation 1 and style 3 only rotations 1 and 2.
        this.lastColumn = 6;
        this.maxRotation = 4;
        if (this.rotationStyle == 1) {
            this.maxRotation = 1;
        }
        if (this.rotationStyle == 3) {
            this.maxRotation = 2;
        }
    }

    /**
     * Copies the inside of {@code grid} (rows are stored upside down) into cells.
     */
    private void copyGrid(CellNode[] grid) {
        // Source rows are mirrored as 15 - row: board row 1 comes from grid row 14 and board row
        // 14 from grid row 1. Only columns 1..6 are copied, so the walls set by startGame stay.
        for (int row = 1; row < 15; row++) {
            int mirroredRow = 15 - row;
            for (int col = 1; col < 7; col++) {
                this.cells[(row << 3) + col].copyFrom(grid[(mirroredRow << 3) + col]);
            }
        }
    }

    /**
     * Counts the free cells of every column into columnDepths, their sum into
     * columnTotal and the colored puyos into puyoCount. The third column's free
     * space goes into centerDepth.
     */
    private void countColumns(Cell[] board) {
        // Starting at -1 and counting empty cells over rows 1 to 13 gives, for a column without
        // gaps, the free rows below row 13: an empty column gives 12 and a column holding 3 puyos
        // gives 9. placeNextPiece turns that into the landing row 12 - depth + 1, here 1 and 4.
        for (int columnIndex = 0; columnIndex < 6; columnIndex++) {
            this.columnDepths[columnIndex] = -1;
        }
        this.puyoCount = 0;
        for (int rowIndex = 1; rowIndex <= 13; rowIndex++) {
            for (int columnIndex = 0; columnIndex < 6; columnIndex++) {
                // columnDepths[c] describes board column c + 1. Types above 5 are neither free nor
                // counted in puyoCount.
                int puyoType = board[columnIndex + 1 + (rowIndex << 3)].color();
                if (puyoType == 0) {
                    this.columnDepths[columnIndex]++;
                } else if (puyoType <= 5) {
                    this.puyoCount++;
                }
            }
        }
        // An empty board gives columnTotal 72; updateTargets reads 24 or less as danger level 2
        // and 30 or less as level 1.
        this.columnTotal = 0;
        for (int columnIndex = 0; columnIndex < 6; columnIndex++) {
            this.columnTotal += this.columnDepths[columnIndex];
        }
        // columnDepths[2] is board column 3, the column whose row-12 cell checkSpawnBlocked tests.
        this.centerDepth = this.columnDepths[2];
    }

    /**
     * Presses right or left to move the piece towards {@code column} when both
     * puyos have room on that side.
     */
    private void pressMoveInput(PuyoPiece[] grid, Body[] bodies, int column) {
        // Button 2 moves towards higher columns and button 1 towards lower ones. Both bodies[0]
        // and bodies[1] need an empty field cell on that side, otherwise nothing is pressed this
        // frame and the caller retries on a later frame.
        if (column != bodies[0].col) {
            if (column > bodies[0].col) {
                if (grid[bodies[0].col + 1 + (bodies[0].row << 3)].color() == 0
                        && grid[bodies[1].col + 1 + (bodies[1].row << 3)].color() == 0) {
                    this.game.input.addButtons(2);
                }
            } else if (grid[bodies[0].col - 1 + (bodies[0].row << 3)].color() == 0
                    && grid[bodies[1].col - 1 + (bodies[1].row << 3)].color() == 0) {
                this.game.input.addButtons(1);
            }
        }
    }

    /**
     * Queues a cell reachable from the removed group and clears it.
     */
    private int markReachable(Cell reachedCell, int reachQueueSize) {
        // The cell is cleared as soon as it is queued, so the fill in evaluateBoard removes the
        // whole linked group while walking it, and reachFlags stops any cell of that group from
        // being tried again as a trigger.
        this.reachFlags[reachedCell.index] = 1;
        this.reachQueue[reachQueueSize] = reachedCell;
        reachedCell.setColor(0);
        return reachQueueSize + 1;
    }

    /**
     * Presses one of the rotate buttons to turn the piece from
     * {@code currentRotation} towards {@code targetRotation}.
     */
    private void pressRotateInput(int targetRotation, int currentRotation) {
        if (targetRotation != currentRotation) {
            // SHAPE_TABLE is read as [from][to] with rotations 0 to 3: from 0 to 1 gives step 1
            // and presses 32, from 1 to 0 gives step 2 and presses 16. Only one press is issued
            // per call, so a turn needing more steps takes several frames.
            int step = SHAPE_TABLE[currentRotation][targetRotation];
            if (step == 1) {
                this.game.input.addButtons(32);
            }
            if (step == 2) {
                this.game.input.addButtons(16);
            }
        }
    }

    /**
     * Puts a puyo into workCells at {@code (col, row)} and queues it for the
     * chain scan.
     */
    private void placeWorkCell(int col, int row, int puyoType) {
        // Rows 14 and above are dropped entirely. The cell is queued for the pop scan before its
        // color is set, and a puyo on row 13 is queued but gets no links, so it cannot join a
        // group.
        if (row < 14) {
            int cellIndex = (row << 3) + col;
            this.sequence[this.sequenceLength++] = cellIndex;
            this.workCells[cellIndex].setColor(puyoType);
            if (row < 13) {
                this.workCells[cellIndex].updateLinks();
            }
        }
    }

    /**
     * Returns true if any of {@code bits} is set in flags.
     */
    private boolean hasFlag(int bits) {
        // Several bits can be tested at once: hasFlag(4128) is true when bit 32 or bit 4096 is
        // set, since 4128 = 4096 + 32.
        return (this.flags & bits) != 0;
    }

    /**
     * Returns the valid plan with the highest score from index
     * {@code minimumChains + 2} up to 17.
     */
    private int findBestPlan(int minimumChains) {
        // Plans with n links sit at index n + 2, so findBestPlan(3) scans the plans with 3 or more
        // links from index 5 upwards; with flag 4 the start is capped at extraDepth + 2 and the
        // scan may begin lower.
        int planIndex = minimumChains + 2;
        int bestPlan = 0;
        if (planIndex > 17) {
            planIndex = 17;
        }
        if (hasFlag(4) && planIndex > this.extraDepth + 2) {
            planIndex = this.extraDepth + 2;
        }
        int bestScore = -100000000;
        do {
            // bestPlan == 0 lets the first valid entry win whatever its score; later entries must
            // score strictly higher, so ties keep the plan with fewer links. Returns 0 when
            // nothing is valid.
            if (this.planList[planIndex].valid && (bestScore < this.planList[planIndex].score || bestPlan == 0)) {
                bestScore = this.planList[planIndex].score;
                bestPlan = planIndex;
            }
        } while (++planIndex <= 17);
        return bestPlan;
    }

    /**
     * Returns the last valid plan from index {@code minimumChains + 2} up to 17.
     */
    private int findLastPlan(int minimumChains) {
        // Uses the same start index and cap as findBestPlan; the last valid index wins, which is
        // the valid plan with the most links.
        int planIndex = minimumChains + 2;
        if (planIndex > 17) {
            planIndex = 17;
        }
        if (hasFlag(4) && planIndex > this.extraDepth + 2) {
            planIndex = this.extraDepth + 2;
        }
        int bestPlan = 0;
        do {
            if (this.planList[planIndex].valid) {
                bestPlan = planIndex;
            }
        } while (++planIndex <= 17);
        return bestPlan;
    }

    /**
     * Removes the first {@code puyoCount} cells of the flood queue and updates
     * the special puyos next to them.
     */
    private void popChain(int puyoCount) {
        // For each popped cell: neighbours of type 6 become empty, type 8 becomes 6, types 9 to 13
        // drop by 8 to 1 to 5, and type 14 becomes empty. Because 6 is cleared before 8 is turned
        // into 6, a type-8 cell next to two popped cells becomes 6 after the first and empty after
        // the second.
        for (int index = 0; index < puyoCount; index++) {
            Cell poppedCell = this.floodQueue[index];
            poppedCell.setColor(0);
            // Clearing links stops a popped cell from pulling its old group back in during a later
            // fill.
            poppedCell.links = 0;
            replaceColor(poppedCell, 6, 0);
            replaceColor(poppedCell, 8, 6);
            for (int directionIndex = 0; directionIndex < 4; directionIndex++) {
                CellNode neighborNode = poppedCell.neighbors[directionIndex];
                int puyoType = neighborNode.color();
                if (9 <= puyoType && puyoType <= 13) {
                    neighborNode.setColor(puyoType - 8);
                }
            }
            replaceColor(poppedCell, 14, 0);
        }
    }

    /**
     * Clears the visited flags of the flood fill.
     */
    private void clearLinkMarks() {
        // Must run before each fill sweep; settleGrid, simulateChain and the placement scoring
        // each call it once per pass.
        for (int index = 0; index < this.visitedFlags.length; index++) {
            this.visitedFlags[index] = 0;
        }
    }

    /**
     * Returns true if the spawn row is free between the spawn columns and
     * {@code column}, so the piece can get there.
     */
    private boolean isColumnOpen(int column) {
        // Only board columns 1 to 6 can be open. The checks read row 12: cells 97 to 102 are
        // columns 1 to 6 of that row.
        if (column <= 0 || column > 6) {
            return false;
        }
        Cell[] cellGrid = this.cells;
        // Columns 1 and 2 need row 12 free from their own column through column 3 (cell 99), with
        // case 3 only testing 99. Columns 4 to 6 need it free from their own column down to column
        // 4 (cell 100) and do not test column 3.
        switch (column) {
            case 1:
                if (cellGrid[97].color() != 0) {
                    return false;
                }
                // fall through
            case 2:
                if (cellGrid[98].color() != 0) {
                    return false;
                }
                break;
            case 3:
                break;
            case 6:
                if (cellGrid[102].color() != 0) {
                    return false;
                }
                // fall through
            case 5:
                if (cellGrid[101].color() != 0) {
                    return false;
                }
                // fall through
            case 4:
                return cellGrid[100].color() == 0;
            default:
                return false;
        }
        return cellGrid[99].color() == 0;
    }

    /**
     * Tries to trigger a chain from every reachable puyo of workCells and
     * returns the best score. The chain count of the best one goes into
     * bestChainCount.
     */
    private int evaluateBoard() {
        // The search shares this evaluator with simulateChain, so its garbage and score fields are
        // overwritten by every trial.
        Evaluator result = this.evaluator;
        // scratchCells keeps the board as it was on entry; each trial restores workCells from it,
        // and after the loop workCells holds the board left by the last trial.
        Cell.copyAll(this.workCells, this.scratchCells);
        // reachFlags is cleared once, not per trial, so every group is tried only from its first
        // cell in the row-major scan.
        for (int index = 0; index < this.reachFlags.length; index++) {
            this.reachFlags[index] = 0;
        }
        int bestChains = 0;
        int bestScore = -10000000;
        // Candidates are colored puyos (types 1 to 5) on rows 1 to 12 that have not yet been tried
        // as part of another group.
        for (int row = 1; row <= 12; row++) {
            for (int col = 1; col <= 6; col++) {
                int cellIndex = (row << 3) + col;
                Cell currentCell = this.scratchCells[cellIndex];
                if (currentCell.color() == 0 || this.reachFlags[cellIndex] != 0 || currentCell.color() > 5) {
                    continue;
                }
                // can a puyo reach this cell from above or from the side?
                boolean reachable;
                // A cell with an empty cell above counts as reachable. Otherwise it needs an empty
                // left or right neighbour, plus a filled cell two rows lower on that same open
                // side, or a row of 2 or lower.
                if (currentCell.neighbors[1].color() == 0) {
                    reachable = true;
                } else {
                    boolean leftOpen = currentCell.neighbors[3].color() == 0;
                    boolean rightOpen = currentCell.neighbors[2].color() == 0;
                    if (!leftOpen && !rightOpen) {
                        reachable = false;
                    } else {
                        int supportRow = row - 2;
                        if (supportRow <= 0) {
                            reachable = true;
                        } else if (leftOpen && this.scratchCells[col - 1 + (supportRow << 3)].color() != 0) {
                            reachable = true;
                        } else {
                            reachable = rightOpen && this.scratchCells[col + 1 + (supportRow << 3)].color() != 0;
                        }
                    }
                }
                if (!reachable) {
                    continue;
                }
                // Each trial restores workCells from scratchCells first, so removals and pops from
                // earlier trials do not accumulate.
                Cell.copyAll(this.scratchCells, this.workCells);
                this.reachQueue[0] = this.workCells[cellIndex];
                this.reachFlags[cellIndex] = 1;
                this.reachQueue[0].setColor(0);
                int queueSize = 1;
                for (int queueIndex = 0; queueIndex < queueSize; queueIndex++) {
                    Cell queuedCell = this.reachQueue[queueIndex];
                    if ((queuedCell.links & 1) != 0) {
                        queueSize = this.markReachable((Cell) queuedCell.neighbors[0], queueSize);
                    }
                    if ((queuedCell.links & 2) != 0) {
                        queueSize = this.markReachable((Cell) queuedCell.neighbors[1], queueSize);
                    }
                    if ((queuedCell.links & 4) != 0) {
                        queueSize = this.markReachable((Cell) queuedCell.neighbors[2], queueSize);
                    }
                    if ((queuedCell.links & 8) != 0) {
                        queueSize = this.markReachable((Cell) queuedCell.neighbors[3], queueSize);
                    }
                    // Clearing links as each queued cell is processed keeps the emptied cells from
                    // being linked into later groups during the fall step.
                    queuedCell.links = 0;
                }
                // The trigger cell alone seeds the scan, which the fall step then replaces with
                // every puyo that moved.
                this.sequenceLength = 1;
                this.sequence[0] = cellIndex;
                result.score = 0;
                // skipFirstScan treats the hand-removed group as link 1, so chainCount counts it,
                // and the garbage only covers links from the second step on.
                int chainCount = this.simulateChain(result, true);
                if (hasFlag(1024)) {
                    this.checkAllClear();
                }
                // In danger, a trial that meets targetGarbage outranks all others by 10,000,000;
                // among those, larger removed groups (size^2 * 10000) and more garbage win, and
                // the penalty is scaled by 50.
                if (this.dangerLevel > 0 && result.garbage >= this.targetGarbage) {
                    boolean cleared = this.allClear;
                    result.score *= 50;
                    result.score += result.garbage * 100;
                    result.score += queueSize * queueSize * 10000;
                    result.score += 10000000;
                    if (cleared) {
                        result.score += 50000;
                    }
                } else {
                    // Otherwise links weigh most: (links^2 + 1) * 50000, plus size^2 times 5000
                    // when urgent or 1000 when not. Example: 2 links from a group of 4 when not
                    // urgent gives 5 * 50000 + 16 * 1000 = 266000 plus the penalty.
                    boolean urgent = chainCount == 3 || chainCount == 4 || this.dangerLevel > 0
                            || this.columnTotal <= 20;
                    boolean cleared = this.allClear;
                    int potential = this.currentPotential;
                    result.score += (chainCount * chainCount + 1) * 50000;
                    result.score += (urgent ? 5000 : 1000) * (queueSize * queueSize);
                    if (cleared) {
                        result.score += 50000;
                    }
                    // A trial that fires fewer links than currentPotential loses 10000 per missing
                    // link, which favours keeping the longest chain on the board.
                    if (potential > chainCount) {
                        result.score -= (potential - chainCount) * 10000;
                    }
                }
                // A strictly higher score wins, so ties keep the first trial in the row-major
                // scan.
                if (result.score > bestScore) {
                    bestScore = result.score;
                    bestChains = chainCount;
                }
                // allClear is reset after every trial so it cannot leak into the next one.
                this.allClear = false;
            }
        }
        // If no cell qualifies, bestChainCount becomes 0 and -10000000 is returned.
        this.bestChainCount = bestChains;
        return bestScore;
    }

    /**
     * Sets allClear if workCells holds no puyo at all.
     */
    private void checkAllClear() {
        // Only rows 1 to 12 of columns 1 to 6 are checked; the flag is set but never cleared here,
        // so callers reset allClear themselves.
        for (int row = 1; row <= 12; row++) {
            int cellIndex = (row << 3) + 1;
            for (int col = 0; col < 6; col++) {
                if (this.workCells[cellIndex + col].color() != 0) {
                    return;
                }
            }
        }
        this.allClear = true;
    }

    /**
     * Works out the danger level and how much garbage the next chain should
     * send.
     */
    private void updateTargets() {
        // Level 2 when 24 or fewer free cells remain, level 1 up to 30; for example columnTotal 28
        // gives level 1.
        this.dangerLevel = 0;
        if (this.columnTotal <= 24) {
            this.dangerLevel = 2;
        } else if (this.columnTotal <= 30) {
            this.dangerLevel = 1;
        }
        // Cells 91 and 92 are columns 3 and 4 of row 11; anything there forces level 2.
        if (this.cells[91].color() > 0 || this.cells[92].color() > 0) {
            this.dangerLevel = 2;
        }
        // With flag 8 only the board-based level is computed, and targetGarbage keeps its previous
        // value.
        if ((this.flags & 8) != 0) {
            return;
        }
        // confirmed starts as pendingAmount[0]; incoming adds the pending bonus to each of the two
        // pending amounts.
        int confirmed = this.game.attackQueue.pendingAmount[0];
        int[] incoming = {this.game.attackQueue.pendingAmount[0] + this.game.attackQueue.pendingBonus[0],
                this.game.attackQueue.pendingAmount[1] + this.game.attackQueue.pendingBonus[1]};
        // Without bit 0x1000 the goal is incoming[0], and the players at indices 0 and 1 other
        // than this one are checked.
        if ((this.flags & 0x1000) == 0) {
            this.targetGarbage = incoming[0];
            for (int opponentIndex = 0; opponentIndex < 2; opponentIndex++) {
                if (this.game.playerIndex == opponentIndex) {
                    continue;
                }
                PlayerState opponent = Globals.playerArray[opponentIndex];
                // An opponent that has gameOver set, has pendingIndex 0 for this player and has
                // its pending amounts plus this player's bonuses below its spawnTimer raises level
                // 0 to 1.
                if (opponent.gameOver && opponent.attackQueue.pendingIndex[this.game.playerIndex] == 0
                        && opponent.attackQueue.pendingAmount[0] + this.game.attackQueue.pendingBonus[0]
                                + opponent.attackQueue.pendingAmount[1] + this.game.attackQueue.pendingBonus[1] < opponent.spawnTimer
                        && this.dangerLevel == 0) {
                    this.dangerLevel = 1;
                }
            }
            // With 6 or more incoming, confirmed becomes the full incoming[0] unless some opponent
            // passes the comboTimer test; when none passes and attackQueue.flags is nonzero, the
            // level becomes 2.
            if (incoming[0] >= 6) {
                int busyOpponentsMask = 0;
                for (int opponentIndex = 0; opponentIndex < 2; opponentIndex++) {
                    if (this.game.playerIndex == opponentIndex) {
                        continue;
                    }
                    PlayerState opponent = Globals.playerArray[opponentIndex];
                    if (opponent.gameOver && opponent.attackQueue.pendingIndex[this.game.playerIndex] == 0
                            && (opponent.comboTimer > opponent.scoreBoard.chainCount + 2
                                    || opponent.comboTimer > opponent.scoreBoard.chainCount + 1
                                            && this.targetGarbage <= 6
                                            && this.centerDepth > this.targetGarbage / 6)) {
                        busyOpponentsMask |= 1 << opponent.playerIndex;
                    }
                }
                if (busyOpponentsMask == 0) {
                    if (this.game.attackQueue.flags != 0) {
                        this.dangerLevel = 2;
                    }
                    confirmed = incoming[0];
                }
            }
            // With modeFlags bit 4, any incoming lifts level 0 to 1, and several conditions force
            // level 2: confirmed above 6, confirmed with centerDepth at most 2 or columnTotal at
            // most 30, a goal above 30, or centerDepth at most goal / 6 (goal 18 and centerDepth 3
            // gives level 2).
            if ((this.modeFlags & 4) != 0) {
                if ((incoming[0] > 0 || incoming[1] > 0) && this.dangerLevel == 0) {
                    this.dangerLevel = 1;
                }
                if (incoming[0] > 0 || confirmed > 0) {
                    if (confirmed > 6) {
                        this.dangerLevel = 2;
                    }
                    if (confirmed > 0) {
                        if (this.centerDepth <= 2) {
                            this.dangerLevel = 2;
                        }
                        if (this.columnTotal <= 30) {
                            this.dangerLevel = 2;
                        }
                    }
                }
                if (this.targetGarbage > 30) {
                    this.dangerLevel = 2;
                }
                if (this.centerDepth <= this.targetGarbage / 6) {
                    this.dangerLevel = 2;
                }
            } else {
                // Without bit 4, incoming in slot 0 lifts level 0 to 1, and level 2 needs 18 or
                // more confirmed, or 4 or more confirmed with centerDepth at most 2.
                if (incoming[0] > 0 && this.dangerLevel == 0) {
                    this.dangerLevel = 1;
                }
                if (confirmed >= 18) {
                    this.dangerLevel = 2;
                }
                if (confirmed >= 4 && this.centerDepth <= 2) {
                    this.dangerLevel = 2;
                }
            }
            // minGarbage raises the goal only below level 2, then the goal is capped at 40; for
            // example minGarbage 5 and goal 2 at level 1 gives 5.
            if (this.dangerLevel < 2 && this.targetGarbage < this.minGarbage) {
                this.targetGarbage = this.minGarbage;
            }
            if (this.targetGarbage > 40) {
                this.targetGarbage = 40;
            }
            return;
        }

        // With bit 0x1000 set, the opponent is playerArray[1 - playerIndex], so this branch
        // assumes two players.
        PlayerState opponent = Globals.playerArray[1 - this.game.playerIndex];
        int opponentIncoming = opponent.attackQueue.pendingAmount[0] + this.game.attackQueue.pendingBonus[0]
                + opponent.attackQueue.pendingAmount[1] + this.game.attackQueue.pendingBonus[1];
        this.targetGarbage = this.game.attackQueue.pendingAmount[0];
        // When the opponent passes the same test as above, the goal grows by spawnTimer minus the
        // opponent's pending total: spawnTimer 10 and pending 4 add 6.
        if (opponent.gameOver && opponent.attackQueue.pendingIndex[this.game.playerIndex] == 0 && opponentIncoming < opponent.spawnTimer) {
            if (this.dangerLevel == 0) {
                this.dangerLevel = 1;
            }
            this.targetGarbage += opponent.spawnTimer - opponentIncoming;
        }
        // With 6 or more incoming, an opponent that passes the test only raises the level while
        // its comboTimer is at most chainCount + 2; an opponent that fails the test lifts the
        // level to at least 1.
        if (incoming[0] >= 6) {
            if (opponent.gameOver && opponent.attackQueue.pendingIndex[this.game.playerIndex] == 0) {
                if (opponent.comboTimer <= opponent.scoreBoard.chainCount + 2) {
                    if (opponent.comboTimer <= opponent.scoreBoard.chainCount + 1) {
                        this.dangerLevel = 2;
                    }
                    if (this.targetGarbage > 6) {
                        this.dangerLevel = 2;
                    }
                    if (this.centerDepth <= this.targetGarbage / 6) {
                        this.dangerLevel = 2;
                    }
                }
            } else {
                if (this.dangerLevel == 0) {
                    this.dangerLevel = 1;
                }
                if (this.targetGarbage > 30) {
                    this.dangerLevel = 2;
                }
                if (this.centerDepth <= this.targetGarbage / 6) {
                    this.dangerLevel = 2;
                }
            }
            if ((this.modeFlags & 4) != 0) {
                if (confirmed > 6) {
                    this.dangerLevel = 2;
                }
                if (confirmed > 0 && this.columnTotal <= 30) {
                    this.dangerLevel = 2;
                }
            }
        }
        // The same floor and cap as the other branch apply.
        if (this.dangerLevel < 2 && this.targetGarbage < this.minGarbage) {
            this.targetGarbage = this.minGarbage;
        }
        if (this.targetGarbage > 40) {
            this.targetGarbage = 40;
        }
    }

    /**
     * Copies the board into workCells and drops the piece there with the
     * current column and rotation. Returns false if the placement is not
     * possible.
     */
    private boolean placeNextPiece() {
        // On the second board the follow-up piece is placed on the board left by the first piece;
        // columnDepths must already have been computed from that board.
        Cell[] board = this.usingSecondBoard ? this.shadowCells : this.cells;

        this.sequenceLength = 0;

        // row is the landing row of targetColumn and rightRow that of the next column;
        // columnDepths[6] is never written by countColumns and stays 0 after reset, so for column
        // 6 rightRow is 13.
        int row = 12 - this.columnDepths[this.targetColumn - 1] + 1;
        int rightRow = 12 - this.columnDepths[this.targetColumn] + 1;
        boolean safeToPlace;
        // Column 1 is refused when row 12 of column 2 is filled and either row 13 of column 2 is
        // filled or row 11 of column 3 is empty; column 6 is refused in the mirrored case using
        // columns 5 and 4.
        if (this.targetColumn == 1) {
            safeToPlace = !(board[98].color() != 0 && (board[106].color() != 0 || board[91].color() == 0));
        } else if (this.targetColumn == 6 && board[101].color() != 0
                && (board[109].color() != 0 || board[92].color() == 0)) {
            safeToPlace = false;
        } else {
            safeToPlace = true;
        }
        if (!safeToPlace || row > 12) {
            return false;
        }
        // Rotations 2 and 4 use the next column, which also needs a landing row of 12 or lower;
        // this is what refuses them at column 6.
        if ((this.targetRotation == 2 || this.targetRotation == 4) && rightRow > 12) {
            return false;
        }
        // workCells is rebuilt from the chosen board for every placement, so earlier simulations
        // leave nothing behind.
        Cell.copyAll(board, this.workCells);

        // Rotation 1 puts the first puyo under the second, 3 puts it on top, and 2 and 4 lay the
        // pair across targetColumn and the column to its right with the first puyo on the left or
        // right respectively.
        switch (this.targetRotation - 1) {
            case 0:
                this.chosenColumn = this.targetColumn;
                this.chosenRow = row;
                this.placeWorkCell(this.targetColumn, row, this.pieceColors[0]);
                this.placeWorkCell(this.targetColumn, row + 1, this.pieceColors[1]);
                break;
            // chosenColumn and chosenRow always record where pieceColors[0] lands; the plan cell
            // is built from them.
            case 1:
                this.chosenColumn = this.targetColumn;
                this.chosenRow = row;
                this.placeWorkCell(this.targetColumn, row, this.pieceColors[0]);
                this.placeWorkCell(this.targetColumn + 1, rightRow, this.pieceColors[1]);
                break;
            // Example: empty board, column 3, rotation 3: the second puyo lands on row 1, the
            // first on row 2, so the chosen cell is 3 + (2 << 3) = 19.
            case 2:
                this.chosenColumn = this.targetColumn;
                this.chosenRow = row + 1;
                this.placeWorkCell(this.targetColumn, row + 1, this.pieceColors[0]);
                this.placeWorkCell(this.targetColumn, row, this.pieceColors[1]);
                break;
            case 3:
                this.chosenColumn = this.targetColumn + 1;
                this.chosenRow = rightRow;
                this.placeWorkCell(this.targetColumn + 1, rightRow, this.pieceColors[0]);
                this.placeWorkCell(this.targetColumn, row, this.pieceColors[1]);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Sets rejectPlan if the spawn cell of workCells is filled.
     */
    private boolean checkSpawnBlocked() {
        this.rejectPlan = false;
        // Cell 99 is row 12 of column 3, the same cell isColumnOpen tests for column 3.
        if (this.workCells[99].color() != 0) {
            this.rejectPlan = true;
        }
        return this.rejectPlan;
    }

    /**
     * Estimates the garbage a chain of {@code chains} links would send.
     */
    public final int estimateGarbage(int chains) {
        // Uses the live pending garbage, score and remainder, so the estimate continues from the
        // player's current state rather than from zero.
        int incoming = this.game.attackQueue.getTotalPending();
        int score = this.game.scoreBoard.getScore();
        int consumed = this.game.scoreBoard.remainder;
        int totalGarbage = 0;
        // Only links 1 to chains - 1 are added, so estimateGarbage(1) returns 0.
        for (int chain = 1; chain < chains; chain++) {
            int chainIndex = chain > 24 ? 24 : chain;
            int power = this.game.padState.chainPower[chainIndex - 1][this.game.garbage.chainActive ? 1 : 0];
            if (power > 31968) {
                power = 31968;
            }
            if (power < 32) {
                power = 32;
            }
            // Every link is assumed to pop 4 puyos (4 * 10 = 40) with only the chain power,
            // clamped to 32..31968; power 64 adds 64 * 40 >> 5 = 80.
            score += power * 40 >> 5;

            // Links below minChain add to the score but send nothing and consume nothing, matching
            // limitLevel in simulateChain.
            if (this.game.padState.minChain <= chainIndex) {
                int gained = score - consumed;
                int sent = gained / this.game.padState.garbageRate;
                if (sent == 0 && incoming > 0) {
                    sent = 1;
                }
                // Same carry as in simulateChain: with rate 70 and 150 unconsumed, 2 are sent and
                // 10 stays.
                consumed = score - gained % this.game.padState.garbageRate;
                totalGarbage += sent;
            }
        }
        return totalGarbage;
    }

    /**
     * Clears all state.
     */
    public final void reset() {
        // Play-style fields such as difficulty, skillLevel, the drop and rotation styles,
        // columnMinFill and columnMaxHeight are left alone. powerTable becomes null and
        // garbageRate 0, so no simulation can run until startGame and think set them again.
        for (int i = 0; i < 72; i++) {
            this.sequence[i] = 0;
        }
        this.sequenceLength = 0;
        for (int i = 0; i < 128; i++) {
            this.cells[i].reset();
            this.workCells[i].reset();
            this.shadowCells[i].reset();
            this.cellWeights[i] = 0;
            this.cellTargets[i] = 0;
        }
        for (int i = 0; i < 2; i++) {
            this.keyStates[i].reset();
        }
        this.modeFlags = 0;
        this.flags = 0;
        this.moveMode = 0;
        this.planState = 0;
        this.extraCounter = 0;
        this.pieceDone = false;
        this.rejectPlan = false;
        this.allClear = false;
        this.chainLength = 0;
        this.limitLevel = 0;
        this.extraTimer = 0;
        this.thinkCount = 0;
        this.stageSeed = 0;
        this.bestChainCount = 0;
        this.currentPotential = 0;
        this.powerTable = null;
        this.garbageRate = 0;
        this.altPower = false;
        this.pieceCounter = 0;
        // All seven entries are cleared, including index 6, which countColumns never writes.
        for (int i = 0; i <= 6; i++) {
            this.columnDepths[i] = 0;
        }
        this.centerDepth = 0;
        this.columnTotal = 0;
        this.puyoCount = 0;
        this.maxChainBlocks = 0;
        this.maxChainScore = 0;
        for (int i = 0; i < 3; i++) {
            this.plans[i].reset(0);
        }
        for (int i = 0; i < 18; i++) {
            this.planList[i].reset(0);
        }
        this.pieceRotation = 0;
        this.pivotColumn = 0;
        for (int i = 0; i < 4; i++) {
            this.pieceColors[i] = 0;
            this.pieceColorsPrev[i] = 0;
        }
        this.targetColumn = 0;
        this.lastColumn = 0;
        this.targetRotation = 0;
        this.maxRotation = 0;
        this.usingSecondBoard = false;
        this.savedColumn = 0;
        this.savedCell = 0;
        this.resumeRotation = 0;
        this.savedRotation = 0;
        this.chosenColumn = 0;
        this.chosenRow = 0;
        this.planRotation = 0;
        this.planColumn = 0;
        this.planRow = 0;
        this.planChains = 0;
        this.simScore = 0;
        this.baseScore = 0;
        this.simConsumed = 0;
        this.baseConsumed = 0;
        this.chainBlocks = 0;
        this.extraBlocks = 0;
        this.attackPower = 0;
        this.extraScore = 0;
        this.extraBonus = 0;
        this.extraFlag = false;
        this.incomingPrevious = 0;
        this.incomingBase = 0;
        this.incomingTotal = 0;
        this.targetGarbage = 0;
        this.dropDelay = 0;
        this.stepDelay = 0;
        this.boostBase = 0;
        this.boostExtra = 0;
        this.boostTimer = 0;
        this.speedPercent = 0;
        this.dangerLevel = 0;
        this.dangerExtra = 0;
        this.minChain = 0;
        this.safeChain = 0;
        this.extraDepth = 0;
        this.capChains = false;
        this.chainCap = 0;
        this.chainCapExtra = 0;
        this.minGarbage = 0;
        this.scoreGate = 0;
        this.randomPenalty = 0;
        this.plannedGarbage = 0;
        this.plannedChains = 0;
        this.needsMove = false;
        this.chainMask = 0;
        this.chainBlocksTotal = 0;
        this.scoreLevel = 0;
        for (int i = 0; i < 6; i++) {
            this.colorChains[i] = 0;
            this.targetChains[i] = 0;
        }
        this.finished = false;
        this.finishCount = 0;
    }

    /**
     * Sets up the bot for a new game with the difficulty, bot type, rules and
     * stage.
     */
    public final void startGame(int difficulty, int type, FallSpeed args, int stageIndex) {
        // Only cells gets indices, walls and floor here; the wall type 7 is what simulateChain and
        // settleGrid skip when dropping.
        reset();
        this.stageSeed = stageIndex;
        // powerTable, limitLevel and modeFlags come from the rule object and stay fixed for the
        // game.
        this.powerTable = args.chainPower;
        this.limitLevel = args.minChain;
        this.modeFlags = args.tick;
        this.planState = 0;
        this.pieceDone = false;
        Cell[] board = this.cells;
        for (int i = 0; i < 128; i++) {
            board[i].index = i;
        }
        // side walls
        for (int row = 1; row < 16; row++) {
            board[(row << 3) + 0].setColor(7);
            board[(row << 3) + 7].setColor(7);
        }
        // floor
        for (int col = 0; col < 8; col++) {
            board[col + 0].setColor(7);
        }
        // The configured style is the starting point; bot type 1 forces skill 1, and type 2 forces
        // skill 0 at difficulty 4 or skill 2 below it.
        int characterSkill = AppState.config.cpuStyle();
        if (difficulty < 0) {
            difficulty = 0;
        }
        if (difficulty > 4) {
            difficulty = 4;
        }
        this.difficulty = difficulty;
        if (difficulty == 4) {
            if (type == 1) {
                characterSkill = 1;
            }
            if (type == 2) {
                characterSkill = 0;
            }
        } else {
            if (type == 1) {
                characterSkill = 1;
            }
            if (type == 2) {
                characterSkill = 2;
            }
        }
        if (characterSkill < 0) {
            characterSkill = 0;
        }
        // skillLevel ends in 0..2 and selects which input routine updateInput runs.
        this.skillLevel = characterSkill > 2 ? 2 : characterSkill;
        // Row type * 4 of the combined table holds the style values, rows +2 and +3 the column and
        // weight tables.
        int[] aiData = Tables.combinedTable[type * 4 + 0];

        int penalty = aiData[6];
        if (penalty < 0) {
            penalty = 0;
        }
        // The random penalty is clamped to 0..4000; a penalty of 0 also clears flag 0x40 below.
        if (penalty > 4000) {
            penalty = 4000;
        }
        // Bits 0x3991 of the table value are cleared and 0x40 is set; bit 0x40 survives only with
        // a positive penalty, which keeps nextBounded(randomPenalty) from being called with 0 in
        // runStateMachine.
        int flagBits = ((aiData[5] | 0x3991) ^ 0x3991) | 0x40;
        if (penalty <= 0) {
            flagBits ^= 0x40;
        }
        int opening = aiData[0];
        int dropStyleValue = aiData[1];
        int holdTime = aiData[2];
        int rotationStyleValue = aiData[3];
        int oddChance = aiData[4];
        int firstChance = aiData[7];
        int dropDelayBase = Tables.lookupE(type, 0, difficulty);
        int stepDelayBase = Tables.lookupE(type, 1, difficulty);
        int speed = Tables.lookupE(type, 2, difficulty);
        int skill = this.skillLevel;
        int level = this.difficulty;
        int dropTimeValue;
        int wanderTimeValue;
        // Skill 1 takes its step delay, wander time and drop time from ComboBonusTable at level,
        // level + 5 and level + 10, and uses no opening and rotation style 1, so only vertical
        // placements are searched.
        if (skill == 1) {
            int[] table = ComboBonusTable.comboBonuses;
            oddChance = 0;
            stepDelayBase = table[level + 0];
            this.speedPercent = 100;
            wanderTimeValue = table[level + 5];
            dropTimeValue = table[level + 10];
            opening = 0;
            rotationStyleValue = 1;
        } else {
            dropTimeValue = 0;
            wanderTimeValue = 0;
        }
        if (skill == 2) {
            int[] table = RotationLimitTable.rotationLimits;
            stepDelayBase = table[level];
            this.speedPercent = 100;
        }
        // For skill 0 the step delay is capped at a quarter of the drop delay: drop delay 40 and
        // step delay 15 give 10.
        int stepDelayValue = skill == 0 && stepDelayBase > dropDelayBase / 4 ? dropDelayBase / 4 : stepDelayBase;
        // Bits 4 and 32 are cleared too, so after startGame bits 1, 4, 16, 32 and 4096 are all
        // clear, which turns off both the follow-up search and evaluateBoard until flags is
        // changed.
        this.flags = (flagBits | 0x24) ^ 0x24;
        this.moveMode = 0;
        this.minChain = 1;
        this.safeChain = 1;
        this.minGarbage = 0;
        this.scoreGate = 0;
        this.randomPenalty = penalty;
        this.dropDelay = dropDelayBase;
        this.stepDelay = stepDelayValue;
        this.boostBase = 0;
        this.boostExtra = 0;
        this.boostTimer = 0;
        this.speedPercent = speed;
        this.extraDepth = 0;
        this.chainCapExtra = 0;
        this.chainCap = 0;
        this.openingPattern = opening;
        if (this.openingPattern == 0) {
            this.moveMode = 0;
        } else {
            this.moveMode = 1;
        }
        this.dropStyle = dropStyleValue;
        this.dropHoldTime = holdTime;
        this.rotationStyle = rotationStyleValue;
        this.oddRotationChance = oddChance;
        this.firstPlanChance = firstChance;
        // The fast opening drop only applies to openings 1 to 11 and to skill 0; skills 1 and 2
        // never use it.
        this.openingFastDrop = this.openingPattern >= 1 && this.openingPattern <= 11 && skill != 1 && skill != 2;
        this.wanderTime = wanderTimeValue;
        this.dropTime = dropTimeValue;

        int[] columnTable = Tables.combinedTable[type * 4 + 2];
        int[] weightTable = Tables.combinedTable[type * 4 + 3];
        int[] columnOrder = new int[6];
        int[] columnGroups = new int[6];

        // Each column entry is three values: group, maximum height and minimum fill. Columns in
        // groups 1, 2 and 3 are shuffled within their group.
        for (int i = 0; i < 6; i++) {
            columnOrder[i] = i;
            columnGroups[i] = columnTable[i * 3 + 0];
        }
        shuffleColumns(1, columnOrder, columnGroups);
        shuffleColumns(2, columnOrder, columnGroups);
        shuffleColumns(3, columnOrder, columnGroups);
        int[] minFill = this.columnMinFill;
        // The wall entries get 96 and 12 so they are never the limiting values; runStateMachine
        // only reads entries 1 to 6.
        minFill[0] = 96;
        for (int i = 0; i < 6; i++) {
            minFill[i + 1] = columnTable[columnOrder[i] * 3 + 2];
        }
        minFill[7] = 96;
        int[] maxHeight = this.columnMaxHeight;
        maxHeight[0] = 12;
        for (int i = 0; i < 6; i++) {
            maxHeight[i + 1] = columnTable[columnOrder[i] * 3 + 1];
        }
        maxHeight[7] = 12;

        int[] weights = this.cellWeights;
        for (int i = 0; i < 6; i++) {
            int column = columnOrder[i];
            for (int row = 0; row < 14; row++) {
                // Weight table rows run from top to bottom, so table row 13 - row is written to
                // board row row + 1; for example board row 1 reads table row 13.
                int weight = weightTable[(13 - row) * 6 + column];
                if (weight < 0) {
                    weight = 0;
                }
                if (weight > 50) {
                    weight = 50;
                }
                weights[column + 1 + (row + 1 << 3)] = weight;
            }
        }
        // if the bottom row weights are all equal, raise some of them at random
        boolean allEqual = true;
        int firstWeight = weights[9];
        for (int i = 1; i < 6; i++) {
            if (weights[i + 1 + 8] != firstWeight) {
                allEqual = false;
                break;
            }
        }
        if (allEqual) {
            // One bottom cell is raised by 2 (capped at 50), then one neighbour by 1: the cell
            // above it, or the bottom cell of the next or previous column with wrap-around; for
            // example column index 5 with draw 1 bumps column index 0, board column 1.
            int column = Rng.nextBounded(this.game, 6);
            int raised = weights[column + 1 + 8] + 2;
            weights[column + 1 + 8] = raised > 50 ? 50 : raised;
            int pick = Rng.nextBounded(this.game, 3);
            int row;
            if (pick == 0) {
                row = 1 + 1;
            } else if (pick == 1) {
                if (++column > 5) {
                    column = 0;
                }
                row = 1;
            } else {
                if (--column < 0) {
                    column = 5;
                }
                row = 1;
            }
            int bumped = weights[column + 1 + (row << 3)] + 1;
            column++;
            weights[(row << 3) + column] = bumped > 50 ? 50 : bumped;
        }

        this.forceFirstPlan = false;
        this.preferOddRotation = false;
        for (int i = 0; i < this.columnAllowed.length; i++) {
            this.columnAllowed[i] = false;
        }
        this.wallSide = 0;
        this.inOpening = false;
        this.inputRotation = 0;
        this.inputColumn = 0;
        this.inputRow = 0;
        this.inputDepth = 0;
        this.randomSlide = false;
        this.dropDelayCounter = 0;
        this.moveDelayCounter = 0;
        this.dropState = 0;
        this.dropCounter = 0;
        this.approachState = 0;
        this.wanderState = 0;
        this.wanderCounter = 0;
    }

    /**
     * Adjusts the extra drop delay after a chain.
     */
    public final void adjustBoost(int chains, boolean reduce) {
        // A reduce call halves the boost unless flag 8 is set; otherwise a chain of 2 or more
        // links sets it to twice boostBase. decideInput counts it down once per chosen plan.
        if (reduce) {
            if (!hasFlag(8)) {
                this.boostTimer >>= 1;
            }
        } else if (chains >= 2) {
            this.boostTimer = this.boostBase << 1;
        }
    }

    /**
     * Copies the player's field into the scan grid (rows mirrored) together with
     * the list of cells that just dropped.
     */
    public final void syncGrid() {
        // The field is stored upside down relative to the scan grid: grid row r reads field row 15
        // - r, for rows 1 to 14.
        CellGrid grid = this.game.cellGrid;
        for (int row = 1; row <= 14; row++) {
            int rowBase = (row << 3) + 0;
            int mirroredRow = (14 - row + 1 << 3) + 0;
            for (int col = 1; col < 7; col++) {
                grid.cells[rowBase + col].copyFrom(this.game.garbage.cells[mirroredRow + col]);
            }
        }
        grid.count = this.game.garbage.pendingCount;
        // Pending drop indices are mirrored the same way: field index 17 (row 2, column 1) becomes
        // 1 + (13 << 3) = 105. Each mirrored cell gets its links refreshed so settleGrid can start
        // its scan from it.
        for (int seqIndex = 0; seqIndex < this.game.garbage.pendingCount; seqIndex++) {
            int originalCellIndex = this.game.garbage.pendingIndices[seqIndex];
            int mirroredCell = (originalCellIndex & 7) + (15 - (originalCellIndex >> 3) << 3);
            grid.sequence[seqIndex] = mirroredCell;
            grid.cells[mirroredCell].updateLinks();
        }
    }

    /**
     * Prepares a new search. {@code mode} tells where the board comes from: 0 the
     * scan grid, 1 and 2 the player's field, 4 the field with the current piece
     * put down at the planned place.
     */
    public final void think(int mode) {
        // Only CPU players search; for others the call does nothing and planState stays as it was.
        if (!this.game.isCpu) {
            return;
        }
        this.thinkCount++;
        this.altPower = false;
        // The two following pieces are copied now so the search keeps seeing the same pieces even
        // if the player's queue changes during it.
        StateBuffer.copy(this.game.player.pieces[1], this.keyStates[0]);
        StateBuffer.copy(this.game.player.pieces[2], this.keyStates[1]);

        CellGrid grid = this.game.cellGrid;
        boolean relink = false;
        // Modes 1 and 2 copy the same field, but only mode 2 refreshes the links afterwards. Mode
        // 3 and unknown modes keep the previous board copy.
        switch (mode) {
            case 0:
                Cell.copyAll(grid.cells, this.cells);
                break;
            case 1:
                this.copyGrid(this.game.garbage.cells);
                break;
            case 2:
                this.copyGrid(this.game.garbage.cells);
                relink = true;
                break;
            // Mode 4 places the current piece where the chosen plan puts it, so the next search
            // starts on the board as it will be after this move.
            case 4: {
                this.copyGrid(this.game.garbage.cells);
                this.countColumns(this.cells);
                if (this.planColumn <= 0) {
                    this.planColumn = 1;
                }
                if (this.planColumn > 6) {
                    this.planColumn = 6;
                }
                // Landing rows come from countColumns just above; leftRow is 0 when the plan is in
                // column 1, and setCell would then write into the floor row.
                int row = 12 - this.columnDepths[this.planColumn - 1] + 1;
                int rightRow = 12 - this.columnDepths[this.planColumn] + 1;
                int leftRow = this.planColumn < 2 ? 0 : 12 - this.columnDepths[this.planColumn - 2] + 1;
                Body[] bodies = this.game.player.pieces[0].entries;
                int[] colors = this.currentColors;
                colors[0] = bodies[0].kind;
                colors[1] = bodies[1].kind;
                colors[2] = bodies[2].kind;
                colors[3] = bodies[3].kind;
                // Here rotations run 0 to 3 and rotation 3 puts the second puyo to the left,
                // unlike placeNextPiece, whose rotation 4 puts the first puyo to the right.
                switch (this.planRotation) {
                    case 0:
                        this.setCell(this.planColumn, row, colors[0]);
                        this.setCell(this.planColumn, row + 1, colors[1]);
                        break;
                    case 1:
                        this.setCell(this.planColumn, row, colors[0]);
                        this.setCell(this.planColumn + 1, rightRow, colors[1]);
                        break;
                    case 2:
                        this.setCell(this.planColumn, row + 1, colors[0]);
                        this.setCell(this.planColumn, row, colors[1]);
                        break;
                    case 3:
                        this.setCell(this.planColumn, row, colors[0]);
                        this.setCell(this.planColumn - 1, leftRow, colors[1]);
                        break;
                    default:
                        break;
                }
                relink = true;
                break;
            }
            default:
                break;
        }
        // Links of rows 1 to 12 are rebuilt from the copied colors; row 13 is left unlinked,
        // matching placeWorkCell.
        if (relink) {
            for (int row = 1; row < 13; row++) {
                for (int col = 1; col < 7; col++) {
                    this.cells[(row << 3) + col].updateLinks();
                }
            }
        }

        // garbageRate is the divisor simulateChain uses; it must be nonzero before runStateMachine
        // runs.
        this.garbageRate = this.game.padState.garbageRate;
        this.pieceCounter = this.game.player.pieceSource.placed;
        this.baseScore = 0;
        this.baseConsumed = 0;
        // incomingBase is the confirmed slot-0 amount and incomingTotal the sum of both slots with
        // bonuses; simulateChain uses incomingTotal to send at least 1 garbage.
        this.incomingBase = this.game.attackQueue.pendingAmount[0];
        this.incomingTotal = this.game.attackQueue.pendingAmount[0] + this.game.attackQueue.pendingBonus[0]
                + this.game.attackQueue.pendingAmount[1] + this.game.attackQueue.pendingBonus[1];

        this.scoreLevel = this.game.scoreBoard.level;
        for (int i = 0; i < 6; i++) {
            this.targetChains[i] = this.game.scoreBoard.perColorCount[i];
        }
        // Every plan entry is reset with score -100000000, so any real result replaces it.
        for (int i = 0; i < this.planList.length; i++) {
            this.planList[i].reset(-100000000);
        }
        this.countColumns(this.cells);
        this.plannedGarbage = 0;
        this.plannedChains = 0;
        // planState 1 makes the next runStateMachine call set up column limits and start the
        // search; pieceDone stays false until it finishes.
        this.planState = 1;
        this.pieceDone = false;
        this.updateTargets();
    }

    /**
     * Pops and drops everything on the scan grid until it is stable.
     */
    public final void settleGrid() {
        // Same pop and fall rules as simulateChain but with no scoring; game.comboTimer counts the
        // popping steps.
        CellGrid grid = this.game.cellGrid;
        boolean dropped;
        do {
            this.clearLinkMarks();
            boolean popped = false;
            for (int seqIndex = 0; seqIndex < grid.count; seqIndex++) {
                int cellIndex = grid.sequence[seqIndex];
                Cell gridCell = grid.cells[cellIndex];
                if (this.visitedFlags[cellIndex] == 0 && gridCell.links != 0) {
                    this.floodQueue[0] = gridCell;
                    this.visitedFlags[cellIndex] = 1;
                    int queueSize = 1;
                    for (int queueIndex = 0; queueIndex < queueSize; queueIndex++) {
                        Cell currentCell = this.floodQueue[queueIndex];
                        if ((currentCell.links & 1) != 0) {
                            queueSize = this.markLinked((Cell) currentCell.neighbors[0], queueSize);
                        }
                        if ((currentCell.links & 2) != 0) {
                            queueSize = this.markLinked((Cell) currentCell.neighbors[1], queueSize);
                        }
                        if ((currentCell.links & 4) != 0) {
                            queueSize = this.markLinked((Cell) currentCell.neighbors[2], queueSize);
                        }
                        if ((currentCell.links & 8) != 0) {
                            queueSize = this.markLinked((Cell) currentCell.neighbors[3], queueSize);
                        }
                    }
                    // Groups reaching popCount are cleared right away, while floodQueue still
                    // holds exactly that group.
                    if (queueSize >= this.game.padState.popCount) {
                        this.popChain(queueSize);
                        popped = true;
                    }
                }
            }
            if (!popped) {
                return;
            }
            // The counter is only raised when something popped, so it counts the steps that
            // actually popped.
            this.game.comboTimer++;
            int[] columnFill = this.columnFill;
            CellGrid dropGrid = this.game.cellGrid;
            for (int col = 0; col < 8; col++) {
                columnFill[col] = col + 8;
            }
            dropGrid.count = 0;
            dropped = false;
            // Columns are walked one by one from the bottom; unlike simulateChain, a type 7 cell
            // here moves the landing pointer past itself.
            for (int col = 1; col < 7; col++) {
                for (int row = 1; row < 14; row++) {
                    Cell gridCell = dropGrid.cells[(row << 3) + col];
                    if (gridCell.color() == 0) {
                        continue;
                    }
                    Cell landingCell = dropGrid.cells[columnFill[col]];
                    // landingCell is read before the checks, but only used when the cell actually
                    // falls.
                    if (gridCell.color() == 7) {
                        columnFill[col] += 8;
                    } else if (gridCell.neighbors[0].color() != 0) {
                        columnFill[col] += 8;
                    } else {
                        landingCell.setColor(gridCell.color());
                        gridCell.setColor(0);
                        columnFill[col] += 8;
                        if (landingCell.color() <= 5) {
                            gridCell.clearLinks();
                            landingCell.updateLinks();
                            dropGrid.sequence[dropGrid.count++] = landingCell.index;
                            dropped = true;
                        }
                    }
                }
            }
        } while (dropped);
    }

    /**
     * Runs the placement search: state 1 prepares it, 2 loads a piece, 3 moves to
     * the next placement and 4 scores it. Stops in state 0.
     */
    public final void runStateMachine() {
        // Runs the whole search in one call: the loop only leaves through state 0, after every
        // placement has been tried.
        if (!this.game.isCpu) {
            return;
        }
        Evaluator result = this.evaluator;
        // Each pass handles one state; the labelled blocks let state 3 skip piece loading (break
        // search) and state 4 jump to scoring (break evaluate), while state 1 falls through into
        // loading in the same pass.
        while (true) {
            evaluate: {
                search: {
                    switch (this.planState) {
                        case 0:
                            return;
                        case 1: {
                            Cell[] board = this.cells;
                            // filled counts, per column, the puyos stacked from row 1 up to the
                            // first gap, so cells above a gap are not counted.
                            int filled = 0;
                            for (int col = 1; col <= 6; col++) {
                                for (int row = 1; row <= 12 && board[(row << 3) + col].color() != 0; row++) {
                                    filled++;
                                }
                            }
                            this.forceFirstPlan = false;
                            // The forced-first chance is halved once filled exceeds 36 (44 with an
                            // opening) and halved again beyond that limit + 18: with an opening,
                            // chance 40 and filled 50 give 20.
                            int chance = this.firstPlanChance;
                            int limit = 36;
                            if (this.openingPattern != 0) {
                                limit = 36 + 8;
                            }
                            if (filled > limit) {
                                chance /= 2;
                                limit += 18;
                                if (filled > limit) {
                                    chance /= 2;
                                }
                            }
                            // The draw is compared with a percentage, so chance 100 always forces
                            // planList[0].
                            if (chance > 0 && Rng.nextBounded(this.game, 100) < chance) {
                                this.forceFirstPlan = true;
                            }
                            this.preferOddRotation = false;
                            int oddChance = this.oddRotationChance;
                            if (oddChance > 0 && Rng.nextBounded(this.game, 100) < oddChance) {
                                this.preferOddRotation = true;
                            }
                            // With more than 54 stacked puyos the odd-rotation preference is
                            // dropped.
                            if (filled > 54) {
                                this.preferOddRotation = false;
                            }
                            // A column is allowed when it is open and the board already holds at
                            // least columnMinFill puyos while the column is below columnMaxHeight.
                            for (int col = 1; col <= 6; col++) {
                                boolean allowed = false;
                                if (isColumnOpen(col)) {
                                    int height = 0;
                                    for (int row = 1; row <= 12 && board[(row << 3) + col].color() != 0; row++) {
                                        height++;
                                    }
                                    if (filled >= this.columnMinFill[col] && this.columnMaxHeight[col] > height) {
                                        allowed = true;
                                    }
                                }
                                this.columnAllowed[col] = allowed;
                            }
                            boolean anyAllowed = false;
                            for (int col = 1; col <= 6; col++) {
                                if (this.columnAllowed[col]) {
                                    anyAllowed = true;
                                }
                            }
                            // If no column qualifies, all six are allowed, so the search always
                            // has columns to try.
                            if (!anyAllowed) {
                                for (int col = 1; col <= 6; col++) {
                                    this.columnAllowed[col] = true;
                                }
                            }
                            this.columnAllowed[0] = false;
                            this.columnAllowed[7] = false;
                            this.rejectPlan = false;
                            this.usingSecondBoard = false;
                            this.planState = 2;
                            // With flag 32 the board as it stands is tried as a trigger source
                            // first, and its best link count becomes currentPotential for the
                            // scoring below.
                            if (this.hasFlag(32)) {
                                Cell.copyAll(this.cells, this.workCells);
                                this.evaluateBoard();
                                this.currentPotential = this.bestChainCount;
                            }
                            break;
                        }
                        case 2:
                            break;
                        case 3:
                            break search;
                        case 4:
                            break evaluate;
                        default:
                            continue;
                    }
                    // The first board loads keyStates[0] and the follow-up keyStates[1];
                    // targetRotation 0 is raised to 1 by the step below before any placement is
                    // tried.
                    this.loadPiece(this.keyStates[this.usingSecondBoard ? 1 : 0]);
                    this.targetRotation = 0;
                    this.targetColumn = 1;
                    this.planState = 3;
                }

                // scripted opening moves
                boolean openingMove = false;
                // moveMode is set back to 1 on every pass, so it only ends at 2 when a pattern
                // picks a move; if none does, the opening is tried again on the next pass.
                opening: if (this.moveMode != 0) {
                    this.moveMode = 1;
                    patterns: switch (this.openingPattern) {
                        // Pattern 1 fills the right side: bit 1 of blocked is row 12 of column 5
                        // and bit 2 row 12 of column 4. Column 6 is taken when row 11 there is
                        // free, then column 5, then column 4, each only if the relevant row-12
                        // cells are free.
                        case 1: {
                            Cell[] board = this.cells;
                            int column = 0;
                            int blocked = 0;
                            if (board[101].color() != 0) {
                                blocked = 1;
                            }
                            if (board[100].color() != 0) {
                                blocked |= 2;
                            }
                            if (board[94].color() == 0 && blocked == 0) {
                                column = 6;
                            }
                            if (column == 0 && board[102].color() == 0 && board[101].color() == 0
                                    && board[93].color() != 0 && blocked == 0) {
                                column = 6;
                            }
                            if (column == 0 && board[101].color() == 0 && blocked <= 0) {
                                column = 5;
                            }
                            if (column == 0 && board[100].color() == 0 && blocked < 2) {
                                column = 4;
                            }
                            if (column != 0) {
                                // Rotation 3 needs row 10 of the chosen column free and a draw of
                                // 0 to 2 out of 8; otherwise rotation 1 is used.
                                int rotation = board[column + 80].color() == 0 && Rng.nextBounded(this.game, 8) < 3
                                        ? 3
                                        : 1;
                                if (isColumnOpen(column)) {
                                    this.targetRotation = rotation;
                                    this.targetColumn = column;
                                    this.moveMode = 2;
                                    openingMove = true;
                                    break opening;
                                }
                            }
                            break;
                        }
                        // Pattern 2 alternates between the wall columns 1 and 6; the space counts
                        // are the free cells from row 12 down to the first filled cell.
                        case 2: {
                            Cell[] board = this.cells;
                            int side = this.wallSide & 1;
                            int leftSpace = 0;
                            for (int row = 12; row > 0 && board[(row << 3) + 1].color() == 0; row--) {
                                leftSpace++;
                            }
                            int rightSpace = 0;
                            for (int row = 12; row > 0 && board[(row << 3) + 6].color() == 0; row--) {
                                rightSpace++;
                            }
                            if (side == 0) {
                                if (rightSpace > leftSpace) {
                                    side = 1;
                                }
                            } else if (leftSpace > rightSpace) {
                                side = 0;
                            }
                            // Equal space always picks the left wall, whatever wallSide held.
                            if (leftSpace == rightSpace) {
                                side = 0;
                            }
                            // Bit 1 is set when any of columns 1 to 3 is filled on row 12, bit 2
                            // for columns 4 to 6; with both set the pattern gives no move.
                            int blocked = 0;
                            if (board[99].color() != 0) {
                                blocked = 1;
                            }
                            if (board[98].color() != 0) {
                                blocked |= 1;
                            }
                            if (board[97].color() != 0) {
                                blocked |= 1;
                            }
                            if (board[100].color() != 0) {
                                blocked |= 2;
                            }
                            if (board[101].color() != 0) {
                                blocked |= 2;
                            }
                            if (board[102].color() != 0) {
                                blocked |= 2;
                            }
                            if (blocked != 3) {
                                if (side == 0) {
                                    if ((blocked & 1) != 0) {
                                        side = 1;
                                    }
                                } else if ((blocked & 2) != 0) {
                                    side = 0;
                                }
                                int column = side == 0 ? 1 : 6;
                                // The pattern places on the first free row of the chosen wall
                                // column, unless that column is not open, or it is column 6 at row
                                // 12 with row 12 of column 5 filled or row 11 of column 5 empty.
                                for (int row = 1; row <= 12; row++) {
                                    if (board[(row << 3) + column].color() == 0) {
                                        if (column == 6 && row == 12
                                                && (board[101].color() != 0 || board[93].color() == 0)
                                                || !isColumnOpen(column)) {
                                            break;
                                        }
                                        // wallSide becomes the other side, so the next piece
                                        // prefers the opposite wall: side 0 gives wallSide 1.
                                        this.wallSide = side;
                                        this.wallSide++;
                                        this.wallSide &= 1;
                                        this.targetRotation = 1;
                                        this.targetColumn = column;
                                        this.moveMode = 2;
                                        openingMove = true;
                                        break opening;
                                    }
                                }
                            }
                            break;
                        }
                        // Pattern 3 works while fewer than 30 cells are filled: it targets the
                        // column of the first empty cell in row-major order from the bottom, and
                        // gives no move if that column is not open.
                        case 3: {
                            Cell[] board = this.cells;
                            int filled = 0;
                            for (int row = 1; row <= 12; row++) {
                                for (int col = 1; col <= 6; col++) {
                                    if (board[(row << 3) + col].color() != 0) {
                                        filled++;
                                    }
                                }
                            }
                            if (filled < 30) {
                                for (int row = 1; row <= 12; row++) {
                                    for (int col = 1; col <= 6; col++) {
                                        if (board[(row << 3) + col].color() == 0) {
                                            if (isColumnOpen(col)) {
                                                this.targetRotation = 1;
                                                this.targetColumn = col;
                                                this.moveMode = 2;
                                                openingMove = true;
                                                break opening;
                                            }
                                            break patterns;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        // Pattern 4 fills rows 1 to 5 of every column except 3, column by column;
                        // the first empty cell found decides, and a closed column ends the
                        // pattern.
                        case 4: {
                            Cell[] board = this.cells;
                            for (int col = 1; col <= 6; col++) {
                                if (col == 3) {
                                    continue;
                                }
                                for (int row = 1; row <= 5; row++) {
                                    if (board[(row << 3) + col].color() == 0) {
                                        int rotation = 1;
                                        if (Rng.nextBounded(this.game, 8) < 3) {
                                            rotation = 3;
                                        }
                                        if (isColumnOpen(col)) {
                                            this.targetRotation = rotation;
                                            this.targetColumn = col;
                                            this.moveMode = 2;
                                            openingMove = true;
                                            break opening;
                                        }
                                        break patterns;
                                    }
                                }
                            }
                            break;
                        }
                        // Cells 70, 53 and 36 are column 6 row 8, column 5 row 6 and column 4 row
                        // 4, tried in that order.
                        case 5: {
                            Cell[] board = this.cells;
                            int column = 0;
                            if (board[70].color() == 0) {
                                column = 6;
                            }
                            if (column == 0 && board[53].color() == 0) {
                                column = 5;
                            }
                            if (column == 0 && board[36].color() == 0) {
                                column = 4;
                            }
                            if (column != 0) {
                                int rotation = 1;
                                if (Rng.nextBounded(this.game, 8) < 3) {
                                    rotation = 3;
                                }
                                if (isColumnOpen(column)) {
                                    this.targetRotation = rotation;
                                    this.targetColumn = column;
                                    this.moveMode = 2;
                                    openingMove = true;
                                    break opening;
                                }
                            }
                            break;
                        }
                        // Same cells as pattern 5 but tried from column 4 to column 6.
                        case 6: {
                            Cell[] board = this.cells;
                            int column = 0;
                            if (board[36].color() == 0) {
                                column = 4;
                            }
                            if (column == 0 && board[53].color() == 0) {
                                column = 5;
                            }
                            if (column == 0 && board[70].color() == 0) {
                                column = 6;
                            }
                            if (column != 0) {
                                int rotation = 1;
                                if (Rng.nextBounded(this.game, 8) < 3) {
                                    rotation = 3;
                                }
                                if (isColumnOpen(column)) {
                                    this.targetRotation = rotation;
                                    this.targetColumn = column;
                                    this.moveMode = 2;
                                    openingMove = true;
                                    break opening;
                                }
                            }
                            break;
                        }
                        // Cell 43 is column 3 row 5.
                        case 7:
                            if (this.cells[43].color() == 0) {
                                int rotation = 1;
                                if (Rng.nextBounded(this.game, 8) < 3) {
                                    rotation = 3;
                                }
                                if (isColumnOpen(3)) {
                                    this.targetRotation = rotation;
                                    this.targetColumn = 3;
                                    this.moveMode = 2;
                                    openingMove = true;
                                    break opening;
                                }
                            }
                            break;
                        // Cells 53 and 54 are row 6 of columns 5 and 6.
                        case 8: {
                            Cell[] board = this.cells;
                            int column = 0;
                            if (board[53].color() == 0) {
                                column = 5;
                            }
                            if (column == 0 && board[54].color() == 0) {
                                column = 6;
                            }
                            if (column != 0) {
                                int rotation = 1;
                                if (Rng.nextBounded(this.game, 8) < 3) {
                                    rotation = 3;
                                }
                                if (isColumnOpen(column)) {
                                    this.targetRotation = rotation;
                                    this.targetColumn = column;
                                    this.moveMode = 2;
                                    openingMove = true;
                                    break opening;
                                }
                            }
                            break;
                        }
                        // Cells 85, 65 and 70 are column 5 row 10, column 1 row 8 and column 6 row
                        // 8.
                        case 9: {
                            Cell[] board = this.cells;
                            int column = 0;
                            if (board[85].color() == 0) {
                                column = 5;
                            }
                            if (column == 0 && board[65].color() == 0) {
                                column = 1;
                            }
                            if (column == 0 && board[70].color() == 0) {
                                column = 6;
                            }
                            if (column != 0) {
                                int rotation = 1;
                                if (Rng.nextBounded(this.game, 8) < 3) {
                                    rotation = 3;
                                }
                                if (isColumnOpen(column)) {
                                    this.targetRotation = rotation;
                                    this.targetColumn = column;
                                    this.moveMode = 2;
                                    openingMove = true;
                                    break opening;
                                }
                            }
                            break;
                        }
                        // Cells 69, 52 and 70 are column 5 row 8, column 4 row 6 and column 6 row
                        // 8.
                        case 10: {
                            Cell[] board = this.cells;
                            int column = 0;
                            if (board[69].color() == 0) {
                                column = 5;
                            }
                            if (column == 0 && board[52].color() == 0) {
                                column = 4;
                            }
                            if (column == 0 && board[70].color() == 0) {
                                column = 6;
                            }
                            if (column != 0) {
                                int rotation = 1;
                                if (Rng.nextBounded(this.game, 8) < 3) {
                                    rotation = 3;
                                }
                                if (isColumnOpen(column)) {
                                    this.targetRotation = rotation;
                                    this.targetColumn = column;
                                    this.moveMode = 2;
                                    openingMove = true;
                                    break opening;
                                }
                            }
                            break;
                        }
                        // Cells 54 and 37 are column 6 row 6 and column 5 row 4.
                        case 11: {
                            Cell[] board = this.cells;
                            int column = 0;
                            if (board[54].color() == 0) {
                                column = 6;
                            }
                            if (column == 0 && board[37].color() == 0) {
                                column = 5;
                            }
                            if (column != 0) {
                                int rotation = 1;
                                if (Rng.nextBounded(this.game, 8) < 3) {
                                    rotation = 3;
                                }
                                if (isColumnOpen(column)) {
                                    this.targetRotation = rotation;
                                    this.targetColumn = column;
                                    this.moveMode = 2;
                                    openingMove = true;
                                    break opening;
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }

                // An opening move skips the search: it becomes planList[0] with score 100000, and
                // state 0 plus moveMode 2 make decideInput take it directly. placeNextPiece's
                // result is not checked here.
                if (openingMove) {
                    this.placeNextPiece();
                    Candidate first = this.planList[0];
                    first.valid = true;
                    first.score = 100000;
                    first.rotation = this.targetRotation;
                    first.cell = this.chosenColumn + (this.chosenRow << 3);
                    first.chains = this.simulateChain(result, false);
                    this.planState = 0;
                    this.pieceDone = true;
                    continue;
                }

                // next rotation, skipping the ones the play style forbids
                this.targetRotation++;
                int column = this.targetColumn;
                rotations: {
                    // The style rules: styles 0, 3 and 4 skip disallowed columns and skip
                    // horizontal rotations (2 and 4) when the column to the right is disallowed;
                    // style 2 allows only odd rotations; style 4 jumps from 2 to 4.
                    switch (this.rotationStyle) {
                        case 0:
                            // With preferOddRotation, style 0 also skips rotations 2 and 4,
                            // leaving only vertical placements.
                            if (this.preferOddRotation && (this.targetRotation & 1) == 0) {
                                this.targetRotation++;
                            }
                            for (int col = 1; col <= 6; col++) {
                                if (!this.columnAllowed[col]) {
                                    if (column == col) {
                                        this.targetRotation = this.maxRotation + 1;
                                        break rotations;
                                    }
                                    // A horizontal pair also covers column + 1, so a disallowed
                                    // column on the right removes the even rotations.
                                    if (column == col - 1 && (this.targetRotation & 1) == 0) {
                                        this.targetRotation++;
                                    }
                                }
                            }
                            break;
                        case 1:
                            for (int col = 1; col <= 6; col++) {
                                if (!this.columnAllowed[col] && column == col) {
                                    this.targetRotation = this.maxRotation + 1;
                                    break rotations;
                                }
                            }
                            break;
                        case 2:
                            if ((this.targetRotation & 1) == 0) {
                                this.targetRotation++;
                            }
                            for (int col = 1; col <= 6; col++) {
                                if (!this.columnAllowed[col] && column == col) {
                                    this.targetRotation = this.maxRotation + 1;
                                    break rotations;
                                }
                            }
                            break;
                        case 3:
                            for (int col = 1; col <= 6; col++) {
                                if (!this.columnAllowed[col]) {
                                    if (column == col) {
                                        this.targetRotation = this.maxRotation + 1;
                                        break rotations;
                                    }
                                    if (column == col - 1 && (this.targetRotation & 1) == 0) {
                                        this.targetRotation++;
                                    }
                                }
                            }
                            break;
                        case 4:
                            if (this.targetRotation == 2) {
                                this.targetRotation = 4;
                            }
                            for (int col = 1; col <= 6; col++) {
                                if (!this.columnAllowed[col]) {
                                    if (column == col) {
                                        this.targetRotation = this.maxRotation + 1;
                                        break rotations;
                                    }
                                    if (column == col - 1 && (this.targetRotation & 1) == 0) {
                                        this.targetRotation++;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Horizontal placements at column 6 would need column 7, the wall. For a pair
                    // of one color, rotations 3 and 4 give the same board as 1 and 2, so they are
                    // skipped.
                    if (this.targetColumn == 6 && (this.targetRotation == 2 || this.targetRotation == 4)) {
                        this.targetRotation = this.maxRotation + 1;
                    } else if (this.pieceColors[0] == this.pieceColors[1] && this.targetRotation >= 3) {
                        this.targetRotation = this.maxRotation + 1;
                    }
                }
                if (this.targetRotation > this.maxRotation) {
                    this.targetRotation = 0;
                    this.targetColumn++;
                    if (this.targetColumn > this.lastColumn) {
                        // The end of the first board ends the search; the end of the follow-up
                        // search returns to the first piece.
                        if (!this.usingSecondBoard) {
                            this.planState = 0;
                            this.pieceDone = true;
                            continue;
                        }
                        // done with the follow-up piece, resume the first one
                        this.usingSecondBoard = false;
                        // Column counts and the piece are restored for the first board; the search
                        // continues with the rotation after the one that led to the follow-up
                        // search.
                        this.countColumns(this.cells);
                        this.loadPiece(this.keyStates[this.usingSecondBoard ? 1 : 0]);
                        this.targetRotation = this.resumeRotation;
                        this.targetColumn = this.savedColumn;
                    }
                    continue;
                }
                // A refused placement just moves on to the next rotation on the next pass.
                if (!this.placeNextPiece()) {
                    continue;
                }
                // The three slots are cleared for every placement, so a slot left invalid keeps
                // the plan from being stored as valid.
                this.plans[0].score = -100000000;
                this.plans[0].valid = false;
                this.plans[1].score = -100000000;
                this.plans[1].valid = false;
                this.plans[2].score = -100000000;
                this.plans[2].valid = false;
                this.planState = 4;
            }

            // score the placement in workCells
            this.allClear = false;
            // chainLength is the number of popping steps; zero means the placement pops nothing.
            this.chainLength = this.simulateChain(result, false);
            if (this.chainLength != 0) {
                // A chain that leaves row 12 of column 3 filled sets rejectPlan, so its entry is
                // stored but marked invalid.
                this.checkSpawnBlocked();
                if (this.hasFlag(1024)) {
                    this.checkAllClear();
                }
                // A chain on the first board records its garbage in slot 1, and one found with the
                // follow-up piece in slot 2.
                if (!this.usingSecondBoard) {
                    this.plans[1].valid = true;
                    this.plans[1].score = result.garbage;
                } else {
                    this.plans[2].valid = true;
                    this.plans[2].score = result.garbage;
                }
            } else if (!this.checkSpawnBlocked()) {
                // With flag 4096, a placement that neither chains nor blocks row 12 of column 3 is
                // extended: the next piece is searched on top of it, and this placement's rotation
                // and cell are saved as the plan for any follow-up result.
                if (!this.usingSecondBoard && this.hasFlag(4096)) {
                    // also try the next piece on top of this placement
                    this.usingSecondBoard = true;
                    this.savedColumn = this.targetColumn;
                    this.resumeRotation = this.targetRotation;
                    this.savedRotation = this.targetRotation;
                    this.savedCell = this.chosenColumn + (this.chosenRow << 3);
                    Cell.copyAll(this.workCells, this.shadowCells);
                    this.countColumns(this.shadowCells);
                    this.planState = 2;
                    continue;
                }
                // Fixed penalties for filled row-11 cells: column 3 costs 1000000; column 4 costs
                // 500000 when row 12 of column 5 or 6 is free; columns 2 and 5 cost 500000 when
                // the outer cell beside them on row 11 is empty.
                int penalty = 0;
                Cell[] board = this.workCells;
                if (board[91].color() != 0) {
                    penalty = -1000000;
                }
                if (board[92].color() != 0 && (board[101].color() == 0 || board[102].color() == 0)) {
                    penalty -= 500000;
                }
                if (board[90].color() != 0 && board[89].color() == 0) {
                    penalty -= 500000;
                }
                if (board[93].color() != 0 && board[94].color() == 0) {
                    penalty -= 500000;
                }
                // With flag 32 the best trigger score from evaluateBoard is added; evaluateBoard
                // changes workCells, and the group scan below reads workCells afterwards.
                int shapeScore = this.hasFlag(32) ? penalty + this.evaluateBoard() : penalty;
                int score = 10000000;
                // Each group is scored once, through the first cell found in row-major order; that
                // cell's weight applies to the whole group.
                this.clearLinkMarks();
                for (int row = 1; row <= 12; row++) {
                    for (int col = 1; col <= 6; col++) {
                        int cellIndex = (row << 3) + col;
                        Cell startCell = this.workCells[cellIndex];
                        int weight = this.cellWeights[cellIndex];
                        if (startCell.color() != 0 && this.visitedFlags[cellIndex] == 0 && startCell.color() <= 5) {
                            this.floodQueue[0] = startCell;
                            this.visitedFlags[cellIndex] = 1;
                            int queueSize = 1;
                            for (int queueIndex = 0; queueIndex < queueSize; queueIndex++) {
                                Cell currentCell = this.floodQueue[queueIndex];
                                if ((currentCell.links & 1) != 0) {
                                    queueSize = this.markLinked((Cell) currentCell.neighbors[0], queueSize);
                                }
                                if ((currentCell.links & 2) != 0) {
                                    queueSize = this.markLinked((Cell) currentCell.neighbors[1], queueSize);
                                }
                                if ((currentCell.links & 4) != 0) {
                                    queueSize = this.markLinked((Cell) currentCell.neighbors[2], queueSize);
                                }
                                if ((currentCell.links & 8) != 0) {
                                    queueSize = this.markLinked((Cell) currentCell.neighbors[3], queueSize);
                                }
                                // The diagonal bonus is per queued cell. It only applies without
                                // flag 4096 and, with flag 32, only while fewer than 12 puyos are
                                // on the board and the potential is below 3. The index checks keep
                                // the walk above row 0.
                                if (!this.hasFlag(4096) && (!this.hasFlag(32) || this.puyoCount < 12 && this.currentPotential < 3)
                                        && currentCell.index >= 16) {
                                    // bonus for same colors diagonally below, up to three rows down
                                    int cellColor = currentCell.color();
                                    // Bits 4 and 8 are the right and left links; a cell with
                                    // neither earns an extra 256 per matching diagonal.
                                    boolean sideLinked = (currentCell.links & 0xc) != 0;
                                    CellNode below = currentCell.neighbors[0];
                                    if (below.neighbors[2].color() == cellColor) {
                                        score += 512;
                                        if (!sideLinked) {
                                            score += 256;
                                        }
                                    }
                                    if (below.neighbors[3].color() == cellColor) {
                                        score += 1024;
                                        if (!sideLinked) {
                                            score += 256;
                                        }
                                    }
                                    if (currentCell.index >= 24) {
                                        CellNode below2 = below.neighbors[0];
                                        if (below2.neighbors[2].color() == cellColor) {
                                            score += 512;
                                            if (!sideLinked) {
                                                score += 256;
                                            }
                                        }
                                        if (below2.neighbors[3].color() == cellColor) {
                                            score += 1024;
                                            if (!sideLinked) {
                                                score += 256;
                                            }
                                        }
                                        if (currentCell.index >= 32) {
                                            CellNode below3 = below2.neighbors[0];
                                            if (below3.neighbors[2].color() == cellColor) {
                                                score += 512;
                                                if (!sideLinked) {
                                                    score += 256;
                                                }
                                            }
                                            if (below3.neighbors[3].color() == cellColor) {
                                                score += 1024;
                                                if (!sideLinked) {
                                                    score += 256;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Each group costs (50 - weight) << 8 plus 100 per puyo: weight 40 and
                            // size 3 cost 2560 + 300 = 2860 from the start of 10000000.
                            score = score - (50 - weight << 8) - queueSize * 100;
                        }
                    }
                }
                Candidate basePlan = this.plans[0];
                basePlan.valid = true;
                basePlan.score = score + shapeScore;
            }

            // store the result in the plan list
            int planSlot = 0;
            int listIndex = 0;
            // A rejected placement without a chain is not stored at all; a rejected chain is still
            // stored, but as invalid.
            if (!this.rejectPlan || this.chainLength != 0) {
                int planRotationValue;
                int planCell;
                if (!this.usingSecondBoard) {
                    // When pieceRotation is nonzero the stored rotation is pieceColors[0] + 1
                    // instead of targetRotation; loadPiece sets pieceRotation to 0.
                    if (this.pieceRotation != 0) {
                        planRotationValue = this.pieceColors[0] + 1;
                    } else {
                        planRotationValue = this.targetRotation;
                    }
                    planCell = this.chosenColumn + (this.chosenRow << 3);
                } else {
                    planRotationValue = this.savedRotation;
                    planCell = this.savedCell;
                }
                // With flag 16 every first-board chain is stored as invalid. An all-clear goes to
                // slot 1; otherwise the index is links + 2, capped at 17, so 20 links land in 17.
                if (this.chainLength != 0 && !this.usingSecondBoard) {
                    if (this.hasFlag(16)) {
                        this.rejectPlan = true;
                    }
                    planSlot = 1;
                    if (this.allClear) {
                        planSlot = 1;
                        listIndex = 1;
                    } else {
                        listIndex = this.chainLength + 2;
                        if (listIndex > 17) {
                            planSlot = 1;
                            listIndex = 17;
                        }
                    }
                } else if (this.chainLength != 0 && this.usingSecondBoard) {
                    // Follow-up chains share index 2 (or 1 for an all-clear) whatever their
                    // length.
                    if (this.allClear) {
                        planSlot = 2;
                        listIndex = 1;
                    } else {
                        planSlot = 2;
                        listIndex = 2;
                    }
                } else if (this.dangerLevel == 0 && this.hasFlag(64)) {
                    this.plans[0].score -= Rng.nextBounded(this.game, this.randomPenalty) * 100;
                }
                // scoreGate turns away chains that would send at least that much garbage, unless
                // altPower is set.
                if (this.scoreGate > 0 && planSlot != 0 && !this.altPower && this.plans[planSlot].score >= this.scoreGate) {
                    this.rejectPlan = true;
                }
                if (this.altPower && this.capChains && this.chainLength != 0 && this.chainLength >= this.chainCap) {
                    this.rejectPlan = true;
                }
                Candidate entry = this.planList[listIndex];
                // A new result replaces the entry when it scores higher or the entry is invalid;
                // an equal score replaces it only when a 16-bit draw is odd.
                if (entry.score >= this.plans[planSlot].score && entry.valid) {
                    if (entry.score == this.plans[planSlot].score && (Rng.nextBounded(this.game, 65535) & 1) != 0) {
                        entry.valid = !this.rejectPlan;
                        entry.score = this.plans[planSlot].score;
                        entry.rotation = planRotationValue;
                        entry.cell = planCell;
                        entry.chains = this.chainLength;
                        entry.potential = this.bestChainCount;
                    }
                } else {
                    // The entry is overwritten even when rejectPlan is set, ending up invalid.
                    entry.valid = !this.rejectPlan;
                    entry.score = this.plans[planSlot].score;
                    entry.rotation = planRotationValue;
                    entry.cell = planCell;
                    entry.chains = this.chainLength;
                    entry.potential = this.bestChainCount;
                }
            }
            // Back to state 3, so the next pass tries the next rotation or column.
            this.planState = 3;
        }
    }

    /**
     * Picks the plan to play once the search is done. Returns true when a new
     * plan has been chosen.
     */
    public final boolean decideInput() {
        // Nothing is chosen while a search is still pending.
        if (this.planState != 0) {
            return false;
        }
        // A finished search with pieceDone false means the last plan was already used; a fresh
        // search is started from the field, and the next call after runStateMachine completes it
        // picks a plan.
        if (!this.pieceDone) {
            this.think(2);
            return false;
        }
        int choice;
        choose: {
            // This branch runs when flag 32 or 4096 is set; with flags as startGame leaves them,
            // the simpler branch further down runs.
            if (this.hasFlag(4128)) {
                if (this.moveMode == 2) {
                    choice = 0;
                    break choose;
                }
                if (this.planList[1].valid) {
                    choice = 1;
                    break choose;
                }
                // best is the valid plan with 1 to 15 links (or up to extraDepth links with flag
                // 4) sending the most garbage; since bestScore starts at 0, a plan must send at
                // least 1 to become best.
                int lastIndex = 15 + 2;
                if (this.hasFlag(4) && 17 > this.extraDepth + 2) {
                    lastIndex = this.extraDepth + 2;
                }
                int best = 0;
                int bestScore = 0;
                int index = 3;
                do {
                    if (this.planList[index].valid && bestScore < this.planList[index].score) {
                        bestScore = this.planList[index].score;
                        best = index;
                    }
                } while (++index <= lastIndex);
                int bestGarbage = this.planList[best].score;
                int bestChains = this.planList[best].chains;
                this.updateTargets();
                // Defending is allowed unless modeFlags bit 2 is set or the turn is a replay.
                boolean canDefend = (this.modeFlags & 2) == 0 && !Globals.turnState.replay;
                // In danger, a chain that meets the goal wins; otherwise the chain with the
                // highest potential among those meeting the goal.
                if (this.dangerLevel > 0) {
                    if (bestGarbage >= this.targetGarbage) {
                        choice = best;
                        break choose;
                    }
                    choice = this.pickPlanColumn(this.targetGarbage, 15);
                    if (choice != 0) {
                        break choose;
                    }
                    // At level 2 the goal is reduced by centerDepth * 3: with centerDepth 4 and
                    // goal 20, chains sending 8 or more qualify.
                    if (this.dangerLevel >= 2) {
                        int capacity = this.centerDepth * 6 >> 1;
                        if (this.targetGarbage > capacity) {
                            choice = this.pickPlanColumn(this.targetGarbage - capacity, 15);
                            if (choice != 0) {
                                break choose;
                            }
                        }
                    }
                    // In danger, with defending allowed and bit 4, 6 or more confirmed incoming
                    // make any chain acceptable; without those conditions, level 2 falls back to
                    // best.
                    if (canDefend && (this.modeFlags & 4) != 0) {
                        if (this.incomingBase >= 6) {
                            choice = this.pickPlanColumn(0, 15);
                            if (choice != 0) {
                                break choose;
                            }
                        }
                    } else if (this.dangerLevel >= 2) {
                        choice = best;
                        break choose;
                    }
                } else if (this.columnTotal <= 42 && this.targetGarbage <= bestGarbage) {
                    choice = best;
                    break choose;
                }
                int minChainValue = this.minChain;
                // These rules only apply while the board's potential exceeds best's links by at
                // most one. A plan with as many or more links stored at index 2 wins over best.
                if (this.currentPotential <= bestChains + 1) {
                    if (bestChains >= minChainValue) {
                        if (this.dangerLevel == 0 && this.hasFlag(4)) {
                            choice = best;
                            break choose;
                        }
                        if (this.columnTotal <= 30 || this.dangerLevel != 0) {
                            choice = this.planList[2].chains < bestChains ? best : 2;
                            break choose;
                        }
                    }
                    if (bestChains >= this.safeChain && this.columnTotal <= 24) {
                        choice = this.planList[2].chains < bestChains ? best : 2;
                        break choose;
                    }
                }
                // On a nearly full board (30 or fewer free cells) any chain of 7 or more links, or
                // at least minChain links, is fired.
                if (bestChains >= 7 && this.columnTotal <= 30) {
                    choice = this.planList[2].chains < bestChains ? best : 2;
                } else if (bestChains >= minChainValue && this.columnTotal <= 30) {
                    choice = this.planList[2].chains < bestChains ? best : 2;
                } else {
                    // When the board holds a clearly longer potential than what the chains offer,
                    // a short chain of 1 to 3 links is tried that keeps at least as much
                    // potential.
                    if (this.currentPotential >= this.safeChain + 1
                            && this.currentPotential > this.planList[0].potential + 1
                            && this.currentPotential > this.planList[2].potential + 1
                            && this.currentPotential > this.planList[2].chains) {
                        choice = this.pickPlanColumn(0, 3);
                        if (this.planList[choice].potential >= this.currentPotential
                                || this.planList[choice].potential >= bestChains
                                        && this.planList[choice].potential > this.planList[0].potential) {
                            break choose;
                        }
                        if (bestChains + 1 >= this.currentPotential) {
                            choice = best;
                            break choose;
                        }
                        if (this.planList[2].chains >= this.currentPotential) {
                            choice = 2;
                            break choose;
                        }
                    }
                    // With 12 or fewer free cells any chain is taken; otherwise the no-chain
                    // placement keeps building.
                    if (this.columnTotal <= 12) {
                        choice = this.planList[2].chains < bestChains ? best : 2;
                    } else {
                        choice = 0;
                    }
                }
            } else if (this.moveMode == 2) {
                choice = 0;
            } else if (this.planList[1].valid) {
                choice = 1;
            } else {
                this.updateTargets();
                int minChainValue = this.minChain;
                // The link requirement drops as the board fills: with safeChain 3 and 35 free
                // cells it is 1, and it never goes below 1.
                if (this.columnTotal < 40) {
                    minChainValue = this.safeChain - 2;
                } else if (this.columnTotal < 44) {
                    minChainValue = this.safeChain - 1;
                } else if (this.columnTotal < 52) {
                    minChainValue = this.safeChain;
                }
                int threshold = minChainValue <= 0 ? 1 : minChainValue;
                boolean canDefend = !this.game.hasFlag(2) && !Globals.turnState.replay;
                choice = this.findBestPlan(threshold);
                // When no chain meets the requirement, any chain is accepted if no no-chain
                // placement exists; otherwise defence may fire the longest available chain (2 or
                // more links at level 1 with pending garbage, any length at level 2).
                if (choice == 0) {
                    if (this.planList[choice].cell == 0) {
                        choice = this.findBestPlan(1);
                    } else if (canDefend) {
                        if (this.dangerLevel == 1 && this.game.attackQueue.getPending(0) > 0) {
                            choice = this.findLastPlan(2);
                        }
                        if (this.dangerLevel >= 2) {
                            choice = this.findLastPlan(1);
                        }
                    }
                }
            }
        }
        // forceFirstPlan, drawn at search start, overrides everything with planList[0].
        if (this.forceFirstPlan) {
            choice = 0;
        }
        // A plan whose cell is 0 was never filled in; the highest index with a cell is used
        // instead.
        if (this.planList[choice].cell == 0) {
            for (int i = 0; i < 18; i++) {
                if (this.planList[i].cell != 0) {
                    choice = i;
                }
            }
        }
        // Stored rotations run 1 to 4 and planRotation 0 to 3. The row is mirrored back to field
        // rows: cell 19 gives column 3 and planRow 15 - 2 = 13.
        this.planRotation = this.planList[choice].rotation - 1;
        this.planColumn = this.planList[choice].cell & 7;
        this.planRow = 15 - (this.planList[choice].cell >> 3);
        // Chains found with the follow-up piece (index 2) do not pop with this piece alone, so
        // planChains is 0.
        if (choice != 2) {
            this.planChains = this.planList[choice].chains;
        } else {
            this.planChains = 0;
        }
        // With no plan at all the piece goes to column 3 in rotation 0.
        if (this.planList[choice].cell == 0) {
            this.planRotation = 0;
            this.planColumn = 3;
            this.planRow = 15;
            this.planChains = 0;
        }
        // The boost lasts for a number of chosen plans, not frames.
        if (this.boostTimer > 0) {
            this.boostTimer--;
        }
        this.needsMove = true;
        this.pieceDone = false;

        this.inOpening = this.moveMode == 2;
        this.inputRotation = this.planRotation;
        this.inputColumn = this.planColumn;
        this.inputRow = this.planRow;
        this.inputDepth = this.centerDepth;
        // randomSlide makes skill 1 drift to a wall instead of holding an aligned position.
        this.randomSlide = Rng.nextBounded(this.game, 2) == 0;
        this.dropDelayCounter = 0;
        this.moveDelayCounter = 0;
        this.dropState = 0;
        this.dropCounter = 0;
        this.approachState = 0;
        this.wanderState = 0;
        this.wanderCounter = 0;
        // Without a chain the board after this piece is predictable, so mode 4 starts searching
        // for the next piece at once; after a chain, the next decideInput call triggers think(2)
        // instead.
        if (this.planChains == 0) {
            this.think(4);
        }
        return true;
    }

    /**
     * Releases the pad buttons once the piece is down.
     */
    public final void clear() {
        this.game.input.resetState();
    }

    /**
     * Presses the pad buttons that move the falling piece towards the chosen
     * plan, depending on the play style.
     */
    public final void updateInput() {
        // Buttons are cleared every frame, so each press lasts one frame unless repeated.
        this.game.input.resetState();
        PuyoPiece[] grid = this.game.garbage.cells;
        Body[] bodies = this.game.player.pieces[0].entries;
        int rotation = this.inputRotation;
        int column = this.inputColumn;
        int row = this.inputRow;
        int skill = this.skillLevel;
        // Half the boost is added to the drop wait; in danger, skills 0 and 2 scale both waits by
        // speedPercent: (20 + 10 / 2) * 50 / 100 = 12.
        int dropWait = this.dropDelay + this.boostTimer / 2;
        int stepWait = this.stepDelay;
        this.updateTargets();
        if (this.dangerLevel > 0 && skill != 1) {
            dropWait = dropWait * this.speedPercent / 100;
            stepWait = stepWait * this.speedPercent / 100;
        }
        // In rotation 2 the second body is used to read the row.
        int currentRotation = this.game.player.rotation;
        int pieceRow;
        if ((currentRotation & 3) == 2) {
            pieceRow = bodies[1].row;
        } else {
            pieceRow = bodies[0].row;
        }
        // the piece is already below the target row
        boolean passed = false;
        // planRow is in field rows, where a larger number means lower; a piece row beyond the
        // target means it has already gone past.
        if (row < pieceRow) {
            passed = true;
        }

        // Skill 1 alternates two phases: wandering for wanderTime frames, then holding button 8
        // for dropTime frames. It never presses rotate.
        if (skill == 1) {
            int state = this.wanderState;
            if (state == 0) {
                this.wanderCounter++;
                if (this.wanderCounter > this.wanderTime) {
                    this.wanderState = 1;
                    this.wanderCounter = 0;
                }
                // Each state is read once per frame, so on the frame a state changes, the new
                // state's actions wait until the next frame.
                if (this.wanderState == state) {
                    if (stepWait > this.moveDelayCounter) {
                        this.moveDelayCounter++;
                    } else {
                        this.moveDelayCounter = 0;
                        int slideColumn;
                        // An aligned piece stays unless randomSlide is set; otherwise a random
                        // wall is picked, switched to the other wall if the piece is already
                        // there.
                        if (bodies[0].col == column && !this.randomSlide) {
                            slideColumn = column;
                        } else {
                            if (Rng.nextBounded(this.game, 2) == 0) {
                                slideColumn = 1;
                            } else {
                                slideColumn = 6;
                            }
                            if (bodies[0].col == slideColumn && slideColumn == 1) {
                                slideColumn = 6;
                            }
                            if (bodies[0].col == slideColumn && slideColumn == 6) {
                                slideColumn = 1;
                            }
                        }
                        this.pressMoveInput(grid, bodies, slideColumn);
                    }
                }
            }
            // The state value read at the top of the frame is used again, so a piece that just
            // switched to state 1 drops only from the next frame on.
            if (state == 1) {
                this.wanderCounter++;
                if (this.wanderCounter > this.dropTime) {
                    this.wanderState = 0;
                    this.wanderCounter = 0;
                }
                if (this.wanderState == state) {
                    this.game.input.addButtons(8);
                }
            }
        }

        // Skill 2 runs four stages: 0 drifts towards a wall while rotating, 1 moves and rotates to
        // the plan, 2 drops, and 3 slides to the walls after passing the target row.
        if (skill == 2) {
            int state = this.approachState;
            // Stage 0 ends when the piece row exceeds 5, or when the piece has passed the target.
            if (state == 0) {
                if (passed) {
                    this.approachState = 3;
                } else if (pieceRow > 5) {
                    this.approachState = 1;
                }
                if (this.approachState == state) {
                    if (stepWait > this.moveDelayCounter) {
                        this.moveDelayCounter++;
                    } else {
                        this.moveDelayCounter = 0;
                        this.pressMoveInput(grid, bodies, this.chooseSlideColumn(bodies, column));
                        this.pressRotateInput(rotation, currentRotation);
                    }
                }
            }
            // Stage 1 moves without the step delay, one press per frame, until rotation and column
            // match.
            if (state == 1) {
                if (passed) {
                    this.approachState = 3;
                } else if (rotation == currentRotation && column == bodies[0].col) {
                    this.approachState = 2;
                }
                if (this.approachState == state) {
                    this.pressMoveInput(grid, bodies, column);
                    this.pressRotateInput(rotation, currentRotation);
                }
            }
            // Drop style 0 holds button 8 while aligned; style 1 waits dropWait frames, then holds
            // button 8 for dropHoldTime frames. Openings always use style 0.
            if (state == 2) {
                int style = this.dropStyle;
                if (this.inOpening) {
                    style = 0;
                }
                if (style == 0 && rotation == currentRotation && column == bodies[0].col) {
                    this.game.input.addButtons(8);
                }
                if (style == 1) {
                    int phase = this.dropState;
                    // Phase 2 also passes the even-phase test, so after a hold the wait starts
                    // over and the hold repeats: 0 wait, 1 hold, 2 wait, 1 hold.
                    if ((phase & 1) == 0) {
                        if (dropWait > this.dropCounter) {
                            this.dropCounter++;
                        } else if (rotation == currentRotation && column == bodies[0].col) {
                            this.dropState = 1;
                            this.dropCounter = 0;
                        }
                    }
                    if (phase == 1) {
                        this.game.input.addButtons(8);
                        this.dropCounter++;
                        if (this.dropCounter >= this.dropHoldTime) {
                            this.dropState = 2;
                            this.dropCounter = 0;
                        }
                    }
                }
            }
            // After passing the target, stage 3 keeps sliding towards a wall every stepWait + 1
            // frames.
            if (state == 3) {
                if (stepWait > this.moveDelayCounter) {
                    this.moveDelayCounter++;
                } else {
                    this.moveDelayCounter = 0;
                    this.pressMoveInput(grid, bodies, this.chooseSlideColumn(bodies, column));
                }
            }
        }

        // Skill 0 moves and rotates straight to the plan; openings marked for fast drop use no
        // waits at all.
        if (skill == 0) {
            if (this.inOpening && this.openingFastDrop) {
                dropWait = 0;
                stepWait = 0;
            }
            // Presses happen every stepWait + 1 frames: with stepWait 3, frames 1 to 3 count and
            // frame 4 presses.
            if (stepWait > this.moveDelayCounter) {
                this.moveDelayCounter++;
            } else {
                this.moveDelayCounter = 0;
                this.pressMoveInput(grid, bodies, column);
                this.pressRotateInput(rotation, currentRotation);
            }

            // Once the piece has passed a target at row 3 or below, the drop is forced even if it
            // is not aligned.
            boolean forceDrop = false;
            if (row >= 3 && passed) {
                forceDrop = true;
            }

            int style = this.dropStyle;
            if (this.inOpening) {
                style = 0;
            }
            // Setting the counter to dropWait makes a forced drop press button 8 on this same
            // frame.
            if (style == 0) {
                if (forceDrop) {
                    this.dropDelayCounter = dropWait;
                }
                if (dropWait > this.dropDelayCounter) {
                    this.dropDelayCounter++;
                } else if (rotation == currentRotation && column == bodies[0].col || forceDrop) {
                    this.game.input.addButtons(8);
                }
            }
            // Same wait and hold cycle as skill 2, except a forced drop also starts the hold.
            if (style == 1) {
                int phase = this.dropState;
                if ((phase & 1) == 0) {
                    if (dropWait > this.dropCounter) {
                        this.dropCounter++;
                    } else if (rotation == currentRotation && column == bodies[0].col || forceDrop) {
                        this.dropState = 1;
                        this.dropCounter = 0;
                    }
                }
                if (phase == 1) {
                    this.game.input.addButtons(8);
                    this.dropCounter++;
                    if (this.dropCounter >= this.dropHoldTime) {
                        this.dropState = 2;
                        this.dropCounter = 0;
                    }
                }
            }
        }
        // needsMove reports whether rotation and column still differ from the plan, after this
        // frame's presses.
        if (rotation == currentRotation && column == bodies[0].col) {
            this.needsMove = false;
        } else {
            this.needsMove = true;
        }
    }

    /**
     * Rotate presses needed from one rotation (row) to another (column):
     * 1 for button 32, 2 for button 16.
     */
    private static final int[][] SHAPE_TABLE = {
            { 0, 1, 1, 2 },
            { 2, 0, 1, 1 },
            { 1, 2, 0, 1 },
            { 1, 1, 2, 0 }
    };

    /** Free cells summed over all columns. */
    public int columnTotal;

    /** Number of colored puyos on the board. */
    public int puyoCount;

    /** Most puyos popped in one step of the last simulation. */
    public int maxChainBlocks;

    /** Highest color table value of the last simulation. */
    public int maxChainScore;

    /**
     * When nonzero, runStateMachine stores pieceColors[0] + 1 as the plan rotation instead of
     * targetRotation; loadPiece resets it to 0.
     */
    public int pieceRotation;

    /**
     * Holds the bits of the piece's time value above the lowest four, set by loadPiece.
     */
    public int pivotColumn;

    /** Column of the placement being tried. */
    public int targetColumn;

    /**
     * The last column the search tries; loadPiece sets 6.
     */
    public int lastColumn;

    /** Rotation of the placement being tried (1-4). */
    public int targetRotation;

    /**
     * Highest rotation tried per column: 4, or 1 for rotation style 1 and 2 for style 3.
     */
    public int maxRotation;

    /** True while the follow-up piece is tried on shadowCells. */
    public boolean usingSecondBoard;

    /**
     * Column of the first-board placement the follow-up search builds on; the search resumes from
     * it afterwards.
     */
    public int savedColumn;

    /**
     * Plan cell (column + row * 8) of that placement, stored for any result found with the
     * follow-up piece.
     */
    public int savedCell;

    /**
     * Rotation from which the first-board search resumes; it is raised by one before the next
     * placement is tried.
     */
    public int resumeRotation;

    /**
     * Rotation stored in plans found with the follow-up piece.
     */
    public int savedRotation;

    /** Cell of the first puyo of the last placement. */
    public int chosenColumn;

    /**
     * Row of the first puyo, in board rows (1 at the bottom).
     */
    public int chosenRow;

    /** The chosen plan. */
    public int planRotation;

    /**
     * Column 1 to 6 of the chosen plan; think clamps it into that range for mode 4.
     */
    public int planColumn;

    /**
     * Target row in field rows, computed as 15 minus the board row.
     */
    public int planRow;

    /**
     * Links the chosen plan fires with this piece alone; 0 also for chains that need the follow-up
     * piece.
     */
    public int planChains;

    /**
     * Running score of the current simulation, started from baseScore.
     */
    public int simScore;

    /**
     * Score a simulation starts from; think sets it to 0.
     */
    public int baseScore;

    /**
     * Part of simScore already turned into garbage; the remainder below garbageRate carries to the
     * next link.
     */
    public int simConsumed;

    public int baseConsumed;

    /**
     * Puyos popped in the current step of simulateChain; reset every step.
     */
    public int chainBlocks;

    /**
     * Added to chainBlocks in the score formula; reset every step.
     */
    public int extraBlocks;

    /**
     * Multiplier of the current step, clamped to 32..31968 before use.
     */
    public int attackPower;

    public int extraScore;

    public int extraBonus;

    public boolean extraFlag;

    public int incomingPrevious;

    /**
     * Confirmed slot-0 garbage when the search started; decideInput fires any chain at 6 or more
     * when defending with bit 4.
     */
    public int incomingBase;

    /**
     * All pending garbage with bonuses; when positive, a link that would send 0 sends 1.
     */
    public int incomingTotal;

    /** Garbage the next chain should send. */
    public int targetGarbage;

    /**
     * Frames to wait before pressing drop, before the boost and danger scaling.
     */
    public int dropDelay;

    /**
     * Frames between move or rotate presses, plus one.
     */
    public int stepDelay;

    /**
     * Base of the boost set after a chain of two or more links.
     */
    public int boostBase;

    public int boostExtra;

    /**
     * Extra drop delay; half of it is added in updateInput, and decideInput lowers it by one per
     * plan.
     */
    public int boostTimer;

    /**
     * Percentage applied to both waits in danger, except for skill 1.
     */
    public int speedPercent;

    /** 0 safe, 1 careful, 2 dangerous. */
    public int dangerLevel;

    public int dangerExtra;

    /**
     * Link count that decideInput treats as worth firing.
     */
    public int minChain;

    /**
     * Base link count from which decideInput lowers its requirement as the board fills.
     */
    public int safeChain;

    /**
     * With flag 4, caps the plan index scans at extraDepth + 2.
     */
    public int extraDepth;

    /**
     * With altPower, chains of chainCap or more links are stored as invalid when this is set.
     */
    public boolean capChains;

    public int chainCap;

    public int chainCapExtra;

    /**
     * Lowest garbage goal while danger is below 2.
     */
    public int minGarbage;

    /**
     * When positive, chains whose garbage reaches it are stored as invalid unless altPower is set.
     */
    public int scoreGate;

    /**
     * Upper bound of the random penalty for non-chain plans, 0 to 4000.
     */
    public int randomPenalty;

    public int plannedGarbage;

    public int plannedChains;

    /** True while the piece is not yet in the planned position. */
    public boolean needsMove;

    /**
     * Bit color - 1 for every color popped in the current step.
     */
    public int chainMask;

    public int chainBlocksTotal;

    public int scoreLevel;

    public boolean finished;

    public int finishCount;

    /** State of runStateMachine(). */
    private int planState;

    /**
     * Chain power per link (rows 0 to 23) and per altPower column, from the rule object.
     */
    private int[][] powerTable;

    /**
     * Number of valid entries in sequence.
     */
    public int sequenceLength;

    /**
     * Rule bits from startGame; bit 2 blocks defence in the flag-32 branch and bit 4 changes the
     * danger rules.
     */
    public int modeFlags;

    /**
     * Bot option bits tested with hasFlag.
     */
    public int flags;

    /** 0 no opening, 1 opening active, 2 an opening move was chosen. */
    public int moveMode;

    public int extraCounter;

    /**
     * Set when a search finishes; decideInput clears it once it uses the result.
     */
    public boolean pieceDone;

    /**
     * Makes the current result be stored as invalid, or not stored at all when it has no chain.
     */
    public boolean rejectPlan;

    /**
     * Set by checkAllClear and reset before each scoring or trial.
     */
    public boolean allClear;

    /**
     * Links fired by the placement being scored.
     */
    public int chainLength;

    /**
     * Links below this send no garbage in simulateChain.
     */
    public int limitLevel;

    public int extraTimer;

    public int thinkCount;

    public int stageSeed;

    /**
     * Link count of the best trigger found by the last evaluateBoard.
     */
    public int bestChainCount;

    /**
     * Best trigger link count on the board at search start, with flag 32.
     */
    public int currentPotential;

    /**
     * Score per garbage unit; must be nonzero before simulating.
     */
    public int garbageRate;

    /**
     * Selects column 1 of powerTable and changes the scoreGate and chainCap rules.
     */
    public boolean altPower;

    public int pieceCounter;

    /**
     * Free cells in board column 3.
     */
    public int centerDepth;

    /**
     * The player this bot reads and presses buttons for; its field, queues and random generator
     * are used throughout.
     */
    private PlayerState game;

    /**
     * One flag per cell for the pop scan; cleared by clearLinkMarks.
     */
    private int[] visitedFlags;

    /**
     * Breadth-first queue of the pop scan; after a fill its first entries are the group popChain
     * removes.
     */
    private Cell[] floodQueue;

    /**
     * One flag per cell marking groups evaluateBoard has already tried.
     */
    private int[] reachFlags;

    /**
     * Queue of the group being removed by evaluateBoard.
     */
    private Cell[] reachQueue;

    /**
     * Holds workCells unchanged during evaluateBoard.
     */
    private Cell[] scratchCells;

    /** Cells to start the chain scan from. */
    public int[] sequence;

    /** Copy of the player's field. */
    public Cell[] cells;

    /** Board used by the simulation. */
    public Cell[] workCells;

    /**
     * Board the follow-up piece is placed on, when usingSecondBoard is set.
     */
    public Cell[] shadowCells;

    /**
     * Weight per cell, 0 to 50; higher weights make groups there cost less.
     */
    public int[] cellWeights;

    public int[] cellTargets;

    /**
     * The two pieces searched, copied from the player in think.
     */
    private StateBuffer[] keyStates;

    /** Free cells per column. */
    public int[] columnDepths;

    /**
     * Per-placement scores, reset before each placement.
     */
    public Candidate[] plans;

    /** Best placement per chain count. */
    public Candidate[] planList;

    /**
     * Colors of the piece being searched; entries 0 and 1 are placed.
     */
    public int[] pieceColors;

    public int[] pieceColorsPrev;

    /**
     * Puyos popped per color in the last simulation.
     */
    public int[] colorChains;

    /**
     * Per-color counts copied from the score board in think.
     */
    public int[] targetChains;

    private int difficulty;

    /**
     * 0, 1 or 2; selects the input routine in updateInput.
     */
    private int skillLevel;

    /**
     * Opening pattern 1 to 11, or 0 for none.
     */
    private int openingPattern;

    /**
     * 0 drops whenever aligned, 1 waits and then holds for dropHoldTime.
     */
    private int dropStyle;

    /**
     * Frames button 8 is held in drop style 1.
     */
    private int dropHoldTime;

    /**
     * Rotation filter used while searching, styles 0 to 4.
     */
    private int rotationStyle;

    private int oddRotationChance;

    /**
     * Percentage chance of forcing planList[0], halved on fuller boards.
     */
    private int firstPlanChance;

    /**
     * Lets openings use zero waits, for skill 0 only.
     */
    private boolean openingFastDrop;

    /**
     * Frames skill 1 wanders before dropping.
     */
    private int wanderTime;

    /**
     * Frames skill 1 holds the drop.
     */
    private int dropTime;

    /**
     * Puyos the board must hold before a column may be used.
     */
    private int[] columnMinFill;

    /**
     * Height a column must stay below to be used.
     */
    private int[] columnMaxHeight;

    /**
     * Forces planList[0] for the current search.
     */
    private boolean forceFirstPlan;

    /**
     * Makes style 0 try vertical placements only.
     */
    private boolean preferOddRotation;

    /**
     * Columns the current search may use; the wall entries are always false.
     */
    private boolean[] columnAllowed;

    /**
     * Side pattern 2 prefers next: 0 left wall, 1 right wall.
     */
    private int wallSide;

    /**
     * The plan being moved to came from an opening, which forces drop style 0.
     */
    private boolean inOpening;

    /**
     * Rotation, column and row the input routines steer to, copied from the plan.
     */
    private int inputRotation;

    private int inputColumn;

    private int inputRow;

    private int inputDepth;

    /**
     * Makes skill 1 keep sliding even when aligned.
     */
    private boolean randomSlide;

    /**
     * Frames waited so far before a style-0 drop.
     */
    private int dropDelayCounter;

    /**
     * Frames waited so far before the next move or rotate press.
     */
    private int moveDelayCounter;

    /**
     * Style-1 drop phase: even values wait, 1 holds.
     */
    private int dropState;

    private int dropCounter;

    /**
     * Skill-2 stage 0 to 3.
     */
    private int approachState;

    /**
     * Skill-1 phase: 0 wander, 1 drop.
     */
    private int wanderState;

    private int wanderCounter;

    /**
     * Receives garbage and shape score from simulateChain.
     */
    private Evaluator evaluator;

    /**
     * Landing index per column during the fall step.
     */
    private int[] columnFill;

    private int[] currentColors;
}
