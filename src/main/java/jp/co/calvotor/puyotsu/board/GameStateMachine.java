/*
 * Steps one player's turn cycle once per frame as a numbered-phase machine. The phase and a frame
 * wait counter (garbage.score) live in state.garbage. Each call first spends the wait counter,
 * then dispatches on the phase. Fall-through cases let several phases finish in one call, while
 * break or return false resumes the next call. The cycle runs spawn check (0), setup (1), spawn
 * animation (2), CPU plan (3), piece control (4), chain check (11–13), chain resolve and score
 * loop (14–19), all-clear check (10), garbage drop (6, 7) and back to 0 via 21; a blocked spawn
 * ends in phase 35. The danger flag, music selection and warning display are shared through
 * Globals, and player index 1 also reads player 0's stack.
 */
package jp.co.calvotor.puyotsu.board;

import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Per-frame state machine for a single {@link PlayerState} slot.
 *
 * <p>All state is read / written through the {@link PlayerState} instance passed in.
 * No static mutable state lives in this class.
 */
public final class GameStateMachine {

    /**
     * Stack-level warning table: {minimum stack level, warning level, warning interval}.
     * The first row whose threshold the stack level reaches is used.
     */
    private static final int[][] rankTable = {
        {64, 2, 25},
        {56, 2, 41},
        {48, 1, 61},
        {40, 1, 91},
        {32, 0, 0},
        {0, -1, 0}
    };

    /**
     * Advances one player's per-frame state machine by one tick.
     *
     * @param state the player slot to advance, modified in place
     * @return {@code true} once the player sits in a terminal phase (35 or 38),
     *         {@code false} otherwise
     */
    public static boolean advance(final PlayerState state) {
        // The phase is read once, so a setPhase inside a case only takes effect through
        // fall-through in this call or through dispatch on the next call.
        final int phase = state.garbage.getPhase();
        final int playerIndex = state.playerIndex;

        // Wait counter: hold the current phase until it runs out.
        if (state.garbage.score > 0) {
            // A positive counter freezes the whole machine. For example, score = 4 set in phase 34
            // makes the next four calls return false before phase 35 is dispatched.
            state.garbage.score--;
            return false;
        }

        switch (phase) {
            case 0: {
                // A nonzero first column limit holds the spawn. Once it reads zero, all seven
                // entries are cleared before spawning.
                if (state.garbage.columnLimits[0] != 0) {
                    return false;
                }
                for (int i = 0; i < 7; i++) {
                    state.garbage.columnLimits[i] = 0;
                }
                // Cell 27 is checked before spawning. If it is occupied, the player goes to phase
                // 34 and then to terminal phase 35 instead of taking a new piece.
                if (state.garbage.cells[27].color() != 0) {
                    // spawn cell occupied
                    state.garbage.clearFlag1();
                    state.garbage.addFlags(4);
                    state.garbage.setPhase(34);
                    return false;
                }
                state.lineClearCount++;
                // Multiplication binds tighter than the shift, so this is fallRate * 256. For
                // example, fallRate 128 gives 32768. It holds while fallRate stays below 32768,
                // past which the int product overflows.
                state.player.gravity = 65536 * Globals.battleController.fallRate >> 8;
                state.garbage.setPhase(1);
            }
            // fall through

            case 1: {
                state.garbage.frameCounter = 0;
                final int stack = state.garbage.pendingChains;
                // The danger flag has hysteresis: it turns on at a stack of 60 or more and off
                // below 54, so a stack of 54–59 keeps whatever state it already had.
                if (!Globals.battleController.isDanger()) {
                    if (stack >= 60) {
                        Globals.battleController.setDanger(true);
                    }
                } else if (stack < 54) {
                    Globals.battleController.setDanger(false);
                }
                // Only player index 1 updates music and the garbage warning, so one player drives
                // these shared displays for both. Player 0's stack is read directly from the
                // global array.
                if (playerIndex == 1) {
                    final int opponentStack = Globals.playerArray[0].garbage.pendingChains;
                    // Music priority puts this player's own stack first. A stack of 36 or more
                    // selects 1, else an opponent stack of 36 or more selects 2, else 0.
                    if (36 <= stack) {
                        Globals.audio.onSelection(1);
                    } else if (36 <= opponentStack) {
                        Globals.audio.onSelection(2);
                    } else {
                        Globals.audio.onSelection(0);
                    }
                    int warningLevel = -1;
                    // The table is ordered by descending threshold, so the first match is the
                    // highest band reached. For example, stack 50 matches {48, 1, 61}, giving
                    // warning level 1 and count 61. A negative stack matches no row, which leaves
                    // the level at -1 and skips setGarbageCount.
                    for (int[] row : rankTable) {
                        if (row[0] <= stack) {
                            warningLevel = row[1];
                            Globals.renderer.setGarbageCount(row[2]);
                            break;
                        }
                    }
                    Globals.renderer.setGarbage(warningLevel);
                }
                state.player.startGame();
                Globals.renderer.animatePlayer(playerIndex);
                // The counter saturates at Integer.MAX_VALUE instead of wrapping.
                if (state.hardDropCount < Integer.MAX_VALUE) {
                    state.hardDropCount++;
                }
                state.input.reset();
                state.garbage.resetTick();
                state.garbage.setPhase(2);
            }
            // fall through

            case 2: {
                // Only human players have their input delays advanced while the spawn animation
                // plays.
                if (!state.isCpu) {
                    state.input.updateDelays();
                }
                // The machine stays in phase 2 until the renderer reports the player animation
                // finished. CPUs then go to phase 3 to plan, and humans go straight to piece
                // control.
                if (Globals.renderer.isPlayerDone(playerIndex)) {
                    state.player.lockPiece();
                    state.garbage.resetTick();
                    state.garbage.resolveGarbage();
                    if (state.isCpu) {
                        state.garbage.setPhase(3);
                    } else {
                        state.garbage.setPhase(4);
                    }
                }
                break;
            }

            case 3: {
                // The search runs whole in one call; the plan is ready once decideInput picks it.
                state.opponentState.runStateMachine();
                // The CPU remains in phase 3, re-running the search each call, until decideInput
                // accepts a plan.
                if (!state.opponentState.decideInput()) {
                    return false;
                }
                state.garbage.setPhase(4);
            }
            // fall through

            case 4: {
                if (state.isCpu) {
                    state.opponentState.updateInput();
                } else {
                    state.input.readInput();
                }
                // A true result from tick ends piece control and clears auto-repeat. Otherwise
                // phase 4 repeats next call, and pending garbage is re-resolved only when the
                // piece moved this frame.
                if (state.player.tick()) {
                    state.input.clearAutoRepeat();
                } else {
                    if (state.player.moved) {
                        state.garbage.resolveGarbage();
                    }
                    return false;
                }
                state.garbage.setPhase(5);
            }
            // fall through

            case 5: {
                state.garbage.resetCellStates();
                state.opponentState.clear();
                state.comboTimer = 0;
                // After a lock the machine goes straight to the chain check in phase 11. Garbage
                // phases 6 and 7 run only after chains are settled.
                state.garbage.setPhase(11);
                break;
            }

            case 6: {
                // The first pending amount becomes the drop count, zeroed when garbage cannot
                // drop. A positive count leads to phase 7, and zero skips to phase 21.
                state.attackQueue.pendingCount = state.attackQueue.pendingAmount[0];
                if (!state.garbage.canDrop()) {
                    state.attackQueue.pendingCount = 0;
                }
                final int next = state.attackQueue.pendingCount > 0 ? 7 : 21;
                state.garbage.setPhase(next);
                if (next != 7) {
                    break;
                }
            }
            // fall through

            case 7: {
                // Phase 7 waits for the tick to finish before it drops the counted garbage.
                if (!state.garbage.isTickDone()) {
                    return false;
                }
                state.attackQueue.updateOpponents();
                if (state.attackQueue.pendingCount >= 18) {
                    GarbageSender ui = state.gameUi;
                } else if (state.attackQueue.pendingCount >= 6) {
                    GarbageSender ui = state.gameUi;
                }
                state.garbage.dropGarbage(state.attackQueue.pendingCount);
                if (state.isCpu) {
                    // A CPU replans after garbage lands, since the drop changes its board.
                    state.opponentState.think(1);
                    state.opponentState.adjustBoost(0, true);
                }
                state.garbage.setPhase(21);
                break;
            }

            case 10: {
                if (!state.garbage.isTickDone()) {
                    return false;
                }
                // The assignment both stores and tests the board-empty result. On an all-clear the
                // count rises, sound 31 plays and the sprite flag is set, and a 10-frame wait
                // delays phase 6.
                if (state.scoreBoard.allClear = state.garbage.isBoardEmpty()) {
                    state.scoreBoard.setAllClearCount(state.scoreBoard.getAllClearCount() + 1);
                    Globals.audio.playSe(31);
                    Globals.renderer.setSpriteFlag(playerIndex, true);
                    state.garbage.score = 10;
                }
                state.scoreBoard.refresh();
                // Chain state is reset here, after the chain loop ends and before garbage handling
                // in phase 6.
                state.gameOver = false;
                state.scoreBoard.chainCount = 0;
                state.comboTimer = 0;
                state.spawnTimer = 0;
                state.garbage.setPhase(6);
                break;
            }

            case 11: {
                state.padState.holdFrames = 0;
                state.padState.repeatFrames = 0;
                // Chain check for every player: the scan grid counts the chain steps into
                // comboTimer.
                state.opponentState.syncGrid();
                state.opponentState.settleGrid();
                state.garbage.setPhase(12);
            }
            // fall through

            case 12: {
                // A positive comboTimer, filled by the grid scan above, sets gameOver and an
                // estimated garbage amount in spawnTimer.
                if (state.comboTimer > 0) {
                    state.gameOver = true;
                    state.spawnTimer = state.opponentState.estimateGarbage(state.comboTimer);
                }
                state.garbage.setPhase(13);
            }
            // fall through

            case 13: {
                if (!state.garbage.isTickDone()) {
                    return false;
                }
                final int next;
                // A nonzero comboTimer starts chain resolution in phase 14 with the per-chain
                // accumulators zeroed. Zero means no chain, so the machine goes to garbage phase
                // 6, where a CPU may rethink if it still needs a move or plans chains.
                if (state.comboTimer != 0) {
                    if (state.isCpu) {
                        state.opponentState.think(0);
                        state.opponentState.adjustBoost(state.comboTimer, false);
                    }
                    state.scoreBoard.chainBonus = 0;
                    state.attackQueue.pendingDrop = 0;
                    state.attackQueue.chainCount = 0;
                    state.attackQueue.leftover = 0;
                    state.attackQueue.bonus = 0;
                    state.nextBuffer.reload();
                    state.garbage.garbageBuffer[3] = 0;
                    next = 14;
                } else {
                    if (state.isCpu && (state.opponentState.needsMove || state.opponentState.planChains > 0)) {
                        state.opponentState.think(1);
                    }
                    next = 6;
                }
                state.garbage.setPhase(next);
                break;
            }

            case 14: {
                if (!state.garbage.isTickDone()) {
                    return false;
                }
                state.garbage.resolveChains();
                // A zero total skips scoring and goes straight to the cell shift in phase 18.
                final int next = state.scoreBoard.total == 0 ? 18 : 15;
                state.garbage.setPhase(next);
                if (next != 15) {
                    break;
                }
            }
            // fall through

            case 15: {
                state.scoreBoard.addChain();
                state.scoreBoard.calcScore();
                if (state.scoreBoard.allClear) {
                    state.scoreBoard.allClear = false;
                    Globals.renderer.setSpriteFlag(playerIndex, false);
                    // The all-clear bonus is paid on the next chain, once: 30 garbage' worth of
                    // points at the current rate.
                    state.scoreBoard.addScore(state.padState.garbageRate * 30);
                }
                // The speed computed for this chain step is added both to the running total and to
                // the per-chain count that phase 13 zeroed.
                state.attackQueue.pendingDrop = state.attackQueue.computeSpeed();
                state.attackQueue.totalAttack += state.attackQueue.pendingDrop;
                state.attackQueue.chainCount += state.attackQueue.pendingDrop;
                state.garbage.comboCount = 0;
                // These are frame marks for phase 17, whose counter starts at 0. The chain sound
                // and popup fire at frame 11, and the row draw and fall fire at frame 15.
                state.garbage.garbageBuffer[0] = 11;
                state.garbage.garbageBuffer[1] = 15;
                state.garbage.setPhase(17);
                break;
            }

            case 17: {
                // The counter is capped at garbageBuffer[1]. Calls 1–10 return false, call 11
                // plays the chain effects, calls 12–14 return false, and call 15 applies the fall.
                if (state.garbage.comboCount < state.garbage.garbageBuffer[1]) {
                    state.garbage.comboCount++;
                }
                {
                    int ticks = state.garbage.comboCount;

                    if (ticks < state.garbage.garbageBuffer[0]) {
                        return false;
                    }
                    if (ticks == state.garbage.garbageBuffer[0]) {
                        int level = state.scoreBoard.chainCount - 1;
                        if (level >= 0) {
                            // The chain sound is 6 plus chainCount minus 1, capped at 12. For
                            // example, a chain count of 3 plays sound 8, and a chain count of 0
                            // plays nothing.
                            Globals.audio.playSe(6 + (level > 6 ? 6 : level));
                        }
                        Globals.renderer.setSlotPiece(playerIndex,
                                state.attackQueue.getOffsetXPixels(), state.attackQueue.getOffsetYPixels());
                        // A garbageBuffer[2] value of 2 suppresses the chain popup, and it is
                        // reset to 0 once the fall is applied.
                        if (state.garbage.garbageBuffer[2] != 2) {
                            state.gameUi.showChain(state.scoreBoard.chainCount);
                        }
                    }
                    if (ticks == state.garbage.garbageBuffer[1]) {
                        // While anything is still running, the counter steps back to 14 so the
                        // next call increments it to 15 and retries.
                        if (state.anyRunning()) {
                            state.garbage.comboCount--;
                            return false;
                        }
                        Globals.renderer.drawRow(playerIndex,
                                state.attackQueue.getOffsetX(),
                                state.attackQueue.getOffsetY(),
                                state.scoreBoard.chainCount);
                        state.attackQueue.applyFall();
                        if (state.garbage.garbageBuffer[2] == 2) {
                            state.garbage.garbageBuffer[2] = 0;
                        }
                    }
                    if (ticks < state.garbage.garbageBuffer[1]) {
                        return false;
                    }
                    // Setting the counter to 12 gives phase 18 a 12-frame pause before the board
                    // shifts.
                    state.garbage.comboCount = 12;
                }
                state.garbage.setPhase(18);
                break;
            }

            case 18: {
                // After the pause and the tick wait, cells shift down. A tick of 0 ends the chain
                // at phase 10, and any other tick loops through phase 19 back to 14 for the next
                // chain step.
                if (state.garbage.comboCount > 0) {
                    state.garbage.comboCount--;
                    return false;
                }
                if (!state.garbage.isTickDone()) {
                    return false;
                }
                state.garbage.shiftCells();
                Globals.renderer.setMode(playerIndex, 1);
                final int next = state.garbage.getTick() == 0 ? 10 : 19;
                state.garbage.setPhase(next);
                if (next != 19) {
                    return false;
                }
            }
            // fall through

            case 19:
                // Phase 19 only routes back to phase 14, which runs on the next call because of
                // the break.
                state.garbage.setPhase(14);
                break;

            case 21: {
                if (!state.garbage.isTickDone()) {
                    return false;
                }
                state.attackQueue.updateOpponents();
                // The turn ends here: the wait counter is cleared and phase 0 spawns the next
                // piece.
                state.garbage.score = 0;
                state.garbage.setPhase(0);
                break;
            }

            case 34: {
                state.attackQueue.updateOpponents();
                // The loss path waits 4 frames, then phase 35 makes every later call return true.
                state.garbage.score = 4;
                state.garbage.setPhase(35);
                break;
            }

            case 35:
                return true;

            case 37: {
                // This path waits 8 frames before terminal phase 38.
                state.garbage.score = 8;
                state.garbage.setPhase(38);
                break;
            }

            case 38:
                return true;

            default:
                // Any phase value without a case leaves the state unchanged and returns false.
                break;
        }

        return false;
    }
}
