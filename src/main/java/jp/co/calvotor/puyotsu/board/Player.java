/*
 * Drives one player's falling piece each frame. tick reads pad input, slides the piece a column
 * and turns it with wall and floor kicks. It then builds up gravity with 65536 per row, and once
 * the piece rests and a lock condition holds, it hands each body to the board and returns true.
 * Positions are kept twice: col/row cells for collision, and pixelX/pixelY at 1<<17 per cell for
 * drawing, which updateBodyPositions and applyRotation rebuild from body 0 and the angle. pieces
 * is a three-slot queue (current, next, after next) that spawnPair fills and startGame advances.
 */
package jp.co.calvotor.puyotsu.board;

import jp.co.calvotor.puyotsu.locallibrary.math.Trig;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Falling-piece controller: maintains the current and next pieces, handles
 * rotation, gravity and input, and performs locking/spawning.
 */
public final class Player {
    /**
     * Cell offsets {column, row} of bodies 0..3 from body 0 for each rotation 0..3. Rows grow
     * downward, so in rotation 0 body 1 sits directly above body 0 and bodies 2 and 3 form the
     * column to its right. Each next rotation is a quarter turn of the last: body 1 goes from
     * {0,-1} to {1,0}, {0,1}, then {-1,0}.
     */
    private static final int[][][] ROTATION_OFFSETS = new int[][][] {
        { {0,0}, {0,-1}, {1,0},  {1,-1} },
        { {0,0}, {1,0},  {0,1},  {1,1}  },
        { {0,0}, {0,1},  {-1,0}, {-1,1} },
        { {0,0}, {-1,0}, {0,-1}, {-1,-1} },
    };

    public static final int[][] DROP_OFFSETS = new int[][] { {1,0}, {1,1}, {1,1}, {1,0} };
    /**
     * For each rotation, the order in which body indices are handed to the board on locking.
     * Bodies on the lower row come first: for rotation 0, bodies 0 and 2 at offset row 0 go before
     * 1 and 3 at row -1. In a shared column the lower body therefore lands before the one stacked
     * on it.
     */
    public static final int[][] SCAN_ORDER = new int[][] { {0,2,1,3}, {2,3,0,1}, {3,1,2,0}, {1,0,3,2} };

    /**
     * Angle for each rotation index; the angle is masked with 0xFFF, so a full turn is 4096 and
     * 0x400 is a quarter turn.
     */
    private static final int[] ANGLE_STEPS = new int[] { 0, 0x400, 0x800, 0xC00 };

    private PlayerState context;

    public PieceSource pieceSource;
    public StateBuffer[] pieces;
    public int[] clearCounts;
    public int[] sideCounters;
    public int[] spareCounters;
    public int[] savedRows;
    public int[] wallMask;
    public int[] floorMask;

    /**
     * Rotation index 0..3 into ROTATION_OFFSETS and SCAN_ORDER, wrapped with & 3 after changes in
     * tick.
     */
    public int rotation;
    /**
     * Turns refused because the target cell and every kick cell were blocked; once it reaches 2,
     * tick performs a quick half turn and clears it.
     */
    public int failedTurns;
    public boolean moved;
    public boolean dirty;
    /**
     * Frames left of a horizontal slide; while nonzero, sideways input is ignored, soft drop is
     * cleared and tick returns before stepping any turn animation.
     */
    public int transitionFrames;
    public int transitionOffset;
    /**
     * Fall progress with 65536 as one whole row; tick holds it at exactly 65536 while the piece
     * rests on something.
     */
    public int gravityAccumulator;
    public int gravity;
    /**
     * Drawn angle in 4096 units per turn, moved by speed each tick while a turn animates.
     */
    public int angle;
    public int speed;
    // bits 1/2: turning right/left, 0x10: sideways kick, 0x20: upward kick,
    // 0x40/0x80: quick turn, 0x100: quick turn with lift
    public int rotateFlags;
    /**
     * Number of separate runs of grounded ticks, bumped when a run starts with streak at 0; above
     * 8, input is ignored and locking is forced.
     */
    public int moveCount;
    /**
     * Consecutive ticks with ground contact or a kick; the first tick without either sets it back
     * to 0, and exceeding limit has the same effect as moveCount above 8.
     */
    public int streak;
    public int limit;

    public Player(PlayerState context) {
        this.context = context;
        pieceSource = new PieceSource(this);
        pieces = new StateBuffer[3];
        for (int idx = 0; idx < 3; idx++) pieces[idx] = new StateBuffer();
        clearCounts = new int[4];
        sideCounters = new int[2];
        spareCounters = new int[2];
        savedRows = new int[4];
        wallMask = new int[6];
        floorMask = new int[6];
    }

    /**
     * Returns a bitmask with bit i set when body i, moved by (dx, dy), would leave columns 1..6 or
     * rows 1..15 or hit a nonzero board cell, so 0 means the whole piece can move. For example,
     * moving left with body 0 at column 1 gives column 0, which sets bit 0 without reading the
     * board.
     */
    private int collectBlockedMask(int dx, int dy) {
        // time >> 4 serves as the number of bodies in the piece.
        int count = pieces[0].time >> 4;
        Body[] bodies = pieces[0].entries;
        int mask = 0;

        for (int idx = 0; idx < count; idx++) {
            if (bodies[idx].col + dx > 0 && bodies[idx].col + dx <= 6 &&
                bodies[idx].row + dy > 0 && bodies[idx].row + dy <= 15) {
                if (isBlocked(bodies[idx], dx, dy)) mask |= (1 << idx);
            } else {
                mask |= (1 << idx);
            }
        }
        return mask;
    }

    /**
     * Draws in the order shape, color, color: every body first takes the first color, then body 1
     * is recolored with the second, so bodies 0, 2 and 3 share one color.
     */
    private void spawnPiece(int index) {
        StateBuffer buffer = pieces[index];
        buffer.time = pieceSource.nextShape();
        buffer.entries[0].kind = pieceSource.nextColor();

        for (int idx = 1; idx < 4; idx++) buffer.entries[idx].kind = buffer.entries[0].kind;
        buffer.entries[1].kind = pieceSource.nextColor();
    }

    /**
     * Reads the board at column + row * 8 after the offset; a row below 0 counts as blocked
     * without a read, and any nonzero color is an obstacle.
     */
    private boolean isBlocked(Body body, int dx, int dy) {
        int col = body.col + dx;
        int row = body.row + dy;
        return row < 0 || context.garbage.cells[col + (row << 3)].color() != 0;
    }

    private void applyRotation() {
        Body[] bodies = pieces[0].entries;
        // Sideways kick: body 1 keeps its previous pixelX and body 0 is shifted by the same amount
        // instead, so the piece appears to pivot on body 1 while body 0 slides over.
        if ((rotateFlags & 0x10) != 0) {
            int savedX = bodies[1].pixelX;
            updateBodyPositions();
            bodies[0].pixelX -= bodies[1].pixelX - savedX;
            bodies[1].pixelX = savedX;

            if ((rotateFlags & 1) != 0) {
                switch (rotation) {
                    default: break;
                }
            } else {
                switch (rotation) {
                    default: break;
                }
            }
        } else if ((rotateFlags & 0x120) != 0) {
            updateBodyPositions();

            int rowLimit = (bodies[1].row << 17);
            if (bodies[1].pixelY > rowLimit) {
                bodies[0].pixelY -= bodies[1].pixelY - rowLimit;
                bodies[1].pixelY = rowLimit;
            }
        } else {
            updateBodyPositions();
        }
    }

    /**
     * Derives pixel positions from body 0. Its pixelY comes from its row and is drawn half a cell
     * (65536) higher while less than half a row of fall has built up. Its pixelX is never rebuilt
     * here and changes only by slides.
     */
    private void updateBodyPositions() {
        int count = pieces[0].time >> 4;
        Body[] bodies = pieces[0].entries;
        int accum = gravityAccumulator > 65536 ? 65536 : gravityAccumulator;
        int px;
        int py;

        bodies[0].pixelY = bodies[0].row << 17;
        if (accum < 32768) bodies[0].pixelY -= 65536;

        // At rest the other bodies sit at whole-cell offsets for the rotation; during an animated
        // turn the rotation-0 offsets are rotated by angle through Trig, so they swing around body
        // 0.
        if (rotateFlags == 0) {
            for (int idx = 1; idx < count; idx++) {
                px = ROTATION_OFFSETS[rotation][idx][0] << 17;
                py = ROTATION_OFFSETS[rotation][idx][1] << 17;
                bodies[idx].pixelX = px + bodies[0].pixelX;
                bodies[idx].pixelY = py + bodies[0].pixelY;
            }
        } else {
            int cosA = Trig.cos(angle);
            int sinA = Trig.sin(angle);
            for (int idx = 1; idx < count; idx++) {
                px = ROTATION_OFFSETS[0][idx][0] << 5;
                py = ROTATION_OFFSETS[0][idx][1] << 5;
                bodies[idx].pixelX = bodies[0].pixelX + px * cosA - py * sinA;
                bodies[idx].pixelY = px * sinA + bodies[0].pixelY + py * cosA;
            }
        }
    }

    public final PlayerState getContext() { return context; }

    public final void reset() {
        pieceSource.reset();
        for (int idx = 0; idx < 3; idx++) pieces[idx].reset();
        for (int idx = 0; idx < 4; idx++) clearCounts[idx] = 0;
        rotation = 0;
        failedTurns = 0;
        moved = false;
        dirty = false;
        transitionFrames = 0;
        transitionOffset = 0;
        gravityAccumulator = 0;
        gravity = 0;
        angle = 0;
        speed = 0;
        rotateFlags = 0;
        moveCount = 0;
        streak = 0;
        limit = 0;
    }

    /**
     * Sets dirty and passes the current piece to the renderer; tick clears dirty again when it
     * locks the piece into the board.
     */
    public final void lockPiece() {
        dirty = true;
        Globals.renderer.setPlayerPiece(context.playerIndex, pieces[0], context.isFastMode());
    }

    /**
     * Fills the next and after-next slots; startGame later shifts them forward into the current
     * slot.
     */
    public final void spawnPair() {
        spawnPiece(1);
        spawnPiece(2);
        Globals.renderer.initPlayer(context.playerIndex);
    }

    /**
     * Advances the queue (next becomes current, after-next becomes next) and draws a new
     * after-next piece. It then places the current piece around column 3, row 3 in rotation 0 with
     * all motion state cleared.
     */
    public final void startGame() {
        StateBuffer.copy(pieces[1], pieces[0]);
        StateBuffer.copy(pieces[2], pieces[1]);
        spawnPiece(2);
        int count = pieces[0].time >> 4;
        Body[] bodies = pieces[0].entries;

        // Example: body 1's offset {0,-1} puts it at column 3, row 2, directly above body 0; in
        // fast mode every drawn y is raised half a cell.
        for (int idx = 0; idx < count; idx++) {
            bodies[idx].col = ROTATION_OFFSETS[0][idx][0] + 3;
            bodies[idx].row = ROTATION_OFFSETS[0][idx][1] + 3;
            bodies[idx].pixelX = bodies[idx].col << 17;
            bodies[idx].pixelY = bodies[idx].row << 17;
            if (context.isFastMode()) bodies[idx].pixelY -= 65536;
        }

        context.scoreBoard.softDropRows = 0;
        gravityAccumulator = 0;
        moveCount = 0;
        streak = 0;
        transitionFrames = 0;
        transitionOffset = 0;
        rotateFlags = 0;
        angle = 0;
        rotation = 0;
        sideCounters[0] = 0;
        sideCounters[1] = 0;
        Globals.renderer.setPlayerPieces(context.playerIndex, pieces, context.isFastMode(), false);
        Globals.renderer.updatePlayer(context.playerIndex);
    }

    /**
     * Runs one frame for the current piece and returns true only on the frame it locks into the
     * board. Steps run in this order: slide, turn, quick turn, cell recompute, gravity or lock,
     * grounded bookkeeping, then animation.
     */
    public final boolean tick() {
        PadInput input = context.input;
        StateBuffer current = pieces[0];
        Body[] bodies = current.entries;
        int count = current.time >> 4;
        int idx;
        int dir = 0;
        int turn;
        int moveResult;

        moved = false;

        // Sideways input counts only when no slide is running and the grounded limits are not
        // exceeded; if both buttons are held, button 2 (right) wins.
        if (transitionFrames == 0 && moveCount <= 8 && streak <= limit) {
            if (input.hasButton(1)) dir = -1;
            if (input.hasButton(2)) dir = 1;
        }

        if (dir != 0) {
            int blocked = collectBlockedMask(dir, 0);

            // For the CPU, while no turn button is held and body 0 is not on the AI's planned
            // column, the collision mask is dropped and the move goes ahead.
            if (context.isCpu) {
                AiPlayer ai = context.opponentState;
                turn = 0;
                if (input.hasButton(32)) turn++;
                if (input.hasButton(16)) turn--;
                if (turn == 0 && ai.planColumn != bodies[0].col) blocked = 0;
            }

            // Only body 0's column changes here; the others follow later this tick. The pixel
            // slide covers one full cell (131072) in one frame, and both side counters jump to
            // their cap of 16.
            if (blocked == 0) {
                input.clearSoftDrop();
                bodies[0].col += dir;
                transitionFrames = 1;
                transitionOffset = dir * 131072;
                moved = true;
                Globals.audio.playSe(19);
                sideCounters[0] = 16;
                sideCounters[1] = 16;
            }
        }

        if (transitionFrames > 0) input.clearSoftDrop();

        moveResult = 0;

        // Button 32 turns with rotation++ and 16 with rotation--; holding both cancels out. speed
        // is 0x100 each tick, so a quarter turn starting on a multiple of 1024 animates in four
        // ticks.
        if (moveCount <= 8 && streak <= limit) {
            turn = 0;
            if (input.hasButton(32)) turn++;
            if (input.hasButton(16)) turn--;

            speed = 0x100;

            if (turn != 0) {
                // A new turn while the last one still animates first snaps angle to the current
                // rotation's step and ends that animation.
                if ((rotateFlags & 3) != 0) {
                    angle = ANGLE_STEPS[rotation];
                    applyRotation();
                    rotateFlags = 0;
                    failedTurns = 0;
                }

                if (rotateFlags == 0) {
                    int rotResult = 0;
                    Body[] body = pieces[0].entries;

                    // Each case tests the cell body 1 will occupy, relative to body 0. If that
                    // cell is blocked, kicks are tried: upward (flag 32, body 0 raised a row, fall
                    // progress raised to a full row) or sideways (flag 16, body 0 moved the
                    // opposite way). Flag 8192 forbids raising body 0 when it is at row 1 or less.
                    if (turn == 1) {
                        switch (rotation) {
                            case 0:
                                if (!isBlocked(body[0], 1, 0)) {
                                    rotateFlags = 1;
                                    rotation++;
                                } else if (context.hasFlag(32768) && (!context.hasFlag(8192) || body[0].row > 1) && !isBlocked(body[0], 1, -1)) {
                                    rotateFlags = 33;
                                    rotation++;
                                    body[0].row--;
                                    if (gravityAccumulator < 65536) gravityAccumulator = 65536;
                                    rotResult = 1;
                                } else if (!isBlocked(body[0], -1, 0)) {
                                    rotateFlags = 17;
                                    rotation++;
                                    body[0].col--;
                                } else if ((context.hasFlag(8192) && body[0].row <= 1) || isBlocked(body[0], 1, -1)) {
                                    failedTurns++;
                                } else {
                                    rotateFlags = 33;
                                    rotation++;
                                    body[0].row--;
                                    if (gravityAccumulator < 65536) gravityAccumulator = 65536;
                                    rotResult = 1;
                                }
                                break;

                            // Turning downward has no sideways kick. If the piece cannot rise
                            // either, the turn is refused without counting a failure, but
                            // rotResult still reports ground contact when the cell two rows below
                            // is blocked.
                            case 1:
                                if (!isBlocked(body[0], 0, 1)) {
                                    rotateFlags = 1;
                                    rotation++;
                                } else if ((!context.hasFlag(8192) || body[0].row > 1) && !isBlocked(body[0], 0, -1)) {
                                    rotateFlags = 33;
                                    rotation++;
                                    body[0].row--;
                                    if (gravityAccumulator < 65536) gravityAccumulator = 65536;
                                    rotResult = 1;
                                    break;
                                }
                                rotResult = isBlocked(body[0], 0, 2) ? 1 : 0;
                                break;

                            case 2:
                                if (!isBlocked(body[0], -1, 0)) {
                                    rotateFlags = 1;
                                    rotation++;
                                } else if (!isBlocked(body[0], 1, 0)) {
                                    rotateFlags = 17;
                                    rotation++;
                                    body[0].col++;
                                } else {
                                    failedTurns++;
                                }
                                break;

                            // Turning back to upright has no kick; it is simply refused when the
                            // cell above is taken.
                            case 3:
                                if (!isBlocked(body[0], 0, -1)) {
                                    rotateFlags = 1;
                                    rotation = 0;
                                }
                                break;
                        }
                    }

                    // Mirror of the cases above for the other direction; the & 3 below wraps the
                    // result, so an upward kick from rotation 0 gives -1, which becomes 3.
                    if (turn == -1) {
                        switch (rotation) {
                            case 0:
                                if (!isBlocked(body[0], -1, 0)) {
                                    rotateFlags = 2;
                                    rotation = 3;
                                } else if (context.hasFlag(32768) && (!context.hasFlag(8192) || body[0].row > 1) && !isBlocked(body[0], -1, -1)) {
                                    rotateFlags = 34;
                                    rotation--;
                                    body[0].row--;
                                    if (gravityAccumulator < 65536) gravityAccumulator = 65536;
                                    rotResult = 1;
                                } else if (!isBlocked(body[0], 1, 0)) {
                                    rotateFlags = 18;
                                    rotation--;
                                    body[0].col++;
                                } else if ((context.hasFlag(8192) && body[0].row <= 1) || isBlocked(body[0], -1, -1)) {
                                    failedTurns++;
                                } else {
                                    rotateFlags = 34;
                                    rotation--;
                                    body[0].row--;
                                    if (gravityAccumulator < 65536) gravityAccumulator = 65536;
                                    rotResult = 1;
                                }
                                break;

                            case 1:
                                if (!isBlocked(body[0], 0, -1)) {
                                    rotateFlags = 2;
                                    rotation--;
                                }
                                break;

                            case 2:
                                if (!isBlocked(body[0], 1, 0)) {
                                    rotateFlags = 2;
                                    rotation--;
                                } else if (!isBlocked(body[0], -1, 0)) {
                                    rotateFlags = 18;
                                    rotation--;
                                    body[0].col--;
                                } else {
                                    failedTurns++;
                                }
                                break;

                            case 3:
                                if (!isBlocked(body[0], 0, 1)) {
                                    rotateFlags = 2;
                                    rotation--;
                                } else if ((!context.hasFlag(8192) || body[0].row > 1) && !isBlocked(body[0], 0, -1)) {
                                    rotateFlags = 34;
                                    rotation--;
                                    body[0].row--;
                                    if (gravityAccumulator < 65536) gravityAccumulator = 65536;
                                    rotResult = 1;
                                    break;
                                }
                                rotResult = isBlocked(body[0], 0, 2) ? 1 : 0;
                                break;
                        }
                    }

                    moveResult = rotResult != 0 ? 1 : 0;

                    // When a turn starts on a resting piece with a full row stored, half a row is
                    // taken back and the tick counts as grounded.
                    if (rotateFlags != 0) {
                        if (collectBlockedMask(0, 1) != 0 && gravityAccumulator >= 65536) {
                            gravityAccumulator -= 32768;
                            moveResult = 1;
                        }
                        moved = true;
                        Globals.audio.playSe(3);
                    }

                    rotation &= 3;
                }
            }
        }

        // Quick turn: once failedTurns reaches 2, a turn press (unless flag 2048) flips the piece
        // a half turn, with flag 64 or 128 choosing the animation direction. A resting piece in
        // rotation 0 is also lifted one row (flag 256), with at least half a row of fall recorded.
        if (!context.hasFlag(2048) && rotateFlags == 0 && failedTurns >= 2 && moveCount <= 8 && streak <= limit) {
            if (input.hasButton(32)) rotateFlags = 64;
            if (input.hasButton(16)) rotateFlags = 128;

            if (rotateFlags != 0) {
                moved = true;
                Globals.audio.playSe(3);
            }

            failedTurns = 0;
            if (isBlocked(bodies[0], 0, 1) && rotation == 0 && (!context.hasFlag(8192) || bodies[0].row > 1)) {
                rotateFlags |= 256;
                if (gravityAccumulator < 32768) gravityAccumulator = 32768;
                bodies[0].row--;
                moveResult = 1;
            }

            rotation += 2;
            rotation &= 3;
        }

        // Bodies 1..3 follow body 0 at the final rotation's offsets, which is why every move and
        // kick above only changed body 0.
        for (idx = 1; idx < count; idx++) {
            bodies[idx].col = bodies[0].col + ROTATION_OFFSETS[rotation][idx][0];
            bodies[idx].row = bodies[0].row + ROTATION_OFFSETS[rotation][idx][1];
        }

        int blockedBelow = collectBlockedMask(0, 1);

        // A resting piece with a full row stored is held at exactly one row, and the tick counts
        // as grounded.
        if (blockedBelow != 0 && gravityAccumulator >= 65536) {
            gravityAccumulator = 65536;
            moveResult = 1;
        }

        // Falls when nothing is below, or while less than a row is stored and no upward kick is in
        // effect; otherwise the lock branch may run.
        if (blockedBelow == 0 || (gravityAccumulator < 65536 && (rotateFlags & 32) == 0)) {
            int dropDistance = 0;
            int[] saved = savedRows;

            for (idx = 0; idx < count; idx++) saved[idx] = bodies[idx].row;

            // Soft drop adds at least one row per tick, or twice gravity if larger: gravity
            // 0x30000 adds 0x60000, six rows.
            if (input.hasButton(8)) {
                int bonus = 65536;
                if (bonus < (gravity << 1)) bonus = (gravity << 1);
                gravityAccumulator += bonus;
            } else {
                // Normal fall adds twice gravity per tick: gravity 0x6000 adds 0xC000, three
                // quarters of a row.
                int fallSpeed = gravity << 1;
                if (context.isCpu) {
                    AiPlayer ai = context.opponentState;
                    // Below the row the AI planned for the piece (larger rows are lower), the CPU
                    // falls at most one row per tick.
                    if (bodies[0].row > ai.planRow && fallSpeed > 65536) fallSpeed = 65536;
                }
                gravityAccumulator += fallSpeed;
            }

            // Spends the stored amount a row at a time, e.g. 0x8000 + 0xC000 = 0x14000 falls one
            // row and keeps 0x4000. On meeting ground the rest is dropped and one row kept.
            // dropDistance also counts that blocked step, so a soft drop landing scores one extra
            // row.
            while (gravityAccumulator >= 65536) {
                blockedBelow = collectBlockedMask(0, 1);
                if (blockedBelow != 0) {
                    gravityAccumulator = 65536;
                    dropDistance++;
                    moveResult = 1;
                    break;
                }
                gravityAccumulator -= 65536;
                dropDistance++;
                for (idx = 0; idx < count; idx++) bodies[idx].row++;
            }

            if (input.hasButton(8) && dropDistance > 0) context.scoreBoard.addSoftDropRows(dropDistance);
        } else if ((input.hasButton(8) || moveCount > 8 || streak > limit) && rotateFlags == 0 && transitionFrames == 0) {
            if (input.hasButton(8)) context.scoreBoard.addSoftDropRows(1);

            int bodyCount = pieces[0].time >> 4;
            Body[] body = pieces[0].entries;
            int[] wallArr = wallMask;
            int[] floorArr = floorMask;
            int slot;

            for (idx = 0; idx < 6; idx++) {
                wallArr[idx] = 15;
                floorArr[idx] = 2;
            }

            dirty = false;
            Globals.renderer.hideSprite(context.playerIndex, context.isFastMode());
            context.garbage.pendingCount = 0;

            // Bodies go to the board in SCAN_ORDER for the rotation, skipping indices at or above
            // the body count, so a two-body piece in rotation 0 places body 0 then body 1. Target
            // cells are recomputed from body 0 and the offsets.
            for (slot = 0; slot < 4; slot++) {
                int order = SCAN_ORDER[rotation][slot];
                if (order < bodyCount) {
                    int baseCol = body[0].col;
                    int nx = ROTATION_OFFSETS[rotation][order][0] + baseCol;
                    int ny = body[0].row + ROTATION_OFFSETS[rotation][order][1];

                    if (nx > 0 && nx <= 6) {
                        // The result serves as a row, forming the index row * 8 + column. At 3 or
                        // more, that index is queued in pendingIndices. From 2, a drop starting at
                        // ny + 3 is scheduled with side counter order & 1 and counted in
                        // pendingChains. At 1, the cell is written directly only under flag 8192.
                        int freeBelow = context.garbage.countFreeBelow(nx);
                        if (freeBelow >= 3) {
                            context.garbage.pendingIndices[context.garbage.pendingCount++] = (freeBelow << 3) + nx;
                        }
                        if (freeBelow >= 2) {
                            context.garbage.placeDrop(nx, freeBelow, ny + 3, body[order].kind, sideCounters[order & 1]);
                            context.garbage.pendingChains++;
                        } else if (freeBelow == 1 && context.hasFlag(8192)) {
                            context.garbage.placeCell(nx, freeBelow, body[order].kind);
                        }
                    }
                }
            }

            return true;
        }

        // Grounded bookkeeping: prevRow snapshots the rows and a new streak adds one to moveCount.
        // A tick without ground contact or a kick ends the streak and clears both side counters.
        if (moveResult != 0) {
            for (idx = 0; idx < count; idx++) bodies[idx].prevRow = bodies[idx].row;

            if (streak == 0) moveCount++;
            streak++;

            // Counts consecutive grounded ticks per side, capped at 16. Counter 0 rises when body
            // 0 is blocked, or body 1 is blocked while lying under body 0 (rotation 2). Counter 1
            // rises when body 1 is blocked, or body 0 is blocked while under body 1 (rotation 0).
            if (context.isFastMode() && rotateFlags == 0) {
                if ((blockedBelow & 1) != 0) {
                    sideCounters[0]++;
                } else if ((blockedBelow & 2) != 0 && rotation == 2) {
                    sideCounters[0]++;
                } else {
                    sideCounters[0] = 0;
                }

                if ((blockedBelow & 2) != 0) {
                    sideCounters[1]++;
                } else if ((blockedBelow & 1) != 0 && rotation == 0) {
                    sideCounters[1]++;
                } else {
                    sideCounters[1] = 0;
                }

                if (sideCounters[0] > 16) sideCounters[0] = 16;
                if (sideCounters[1] > 16) sideCounters[1] = 16;
            }
        } else {
            streak = 0;
            sideCounters[0] = 0;
            sideCounters[1] = 0;
        }

        if (context.isFastMode()) {
            for (idx = 0; idx < 2; idx++) {
                if (sideCounters[idx] == 0) {
                    Globals.renderer.resetPlayer(context.playerIndex);
                } else {
                    Globals.renderer.setCounter(context.playerIndex, idx);
                }
            }
        }

        if (rotateFlags == 0) updateBodyPositions();

        // A slide moves every body a full cell in pixels and ends the tick, so any turn animation
        // pauses for that frame.
        if (transitionFrames != 0) {
            for (idx = 0; idx < count; idx++) bodies[idx].pixelX += transitionOffset;
            transitionFrames--;
            return false;
        }

        // Quarter-turn animation: flag 1 moves angle up, flag 2 down, and the turn ends on a
        // multiple of 1024.
        if ((rotateFlags & 3) != 0) {
            failedTurns = 0;

            if ((rotateFlags & 1) != 0) {
                angle += speed;
            } else {
                angle -= speed;
            }

            angle &= 0xFFF;
            applyRotation();

            if (angle % 1024 == 0) rotateFlags = 0;
        }

        // Quick-turn animation at twice speed; it ends when angle reaches 0 or 2048, the angles of
        // rotations 0 and 2.
        if ((rotateFlags & 192) != 0) {
            if ((rotateFlags & 64) != 0) {
                idx = rotation;
                angle += speed << 1;
            } else {
                idx = rotation;
                angle -= speed << 1;
            }

            angle &= 0xFFF;
            applyRotation();

            if (angle == 0 || angle == 2048) rotateFlags = 0;
        }

        return false;
    }
}
