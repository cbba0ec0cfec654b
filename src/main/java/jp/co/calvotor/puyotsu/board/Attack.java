package jp.co.calvotor.puyotsu.board;

import jp.co.calvotor.puyotsu.registry.Globals;

/** Manages a player's queue of garbage: stores pending garbage per queue slot,
 * offsets the player's own drops against it and sends garbage to the opponents. */
public final class Attack {

    public static final int[] scoreSteps =
            {   400, 300, 200,  30,   6,   1};

    /** Player whose garbage queue is managed by this instance. */
    private PlayerState game;
    /** Queue index for each player slot. */
    public int[] pendingIndex;
    /** Active pending garbage amount per queue slot. */
    public int[] pendingAmount;
    /** Deferred/bonus garbage amount per queue slot, added by opponents. */
    public int[] pendingBonus;
    /** Combined garbage amount per slot, clamped between 0 and the cap. */
    public int[] pendingOut;
    /** Horizontal offset decoded by setOffset. */
    private int offsetX;
    /** Vertical offset decoded by setOffset. */
    private int offsetY;
    public int chainCount;
    /** Amount of garbage handled by applyFall. */
    public int pendingDrop;
    public int bonus;
    public int extra;
    /** Running total of garbage offset against pending garbage. */
    public int accumulated;
    public int leftover;
    /** Bitmask of opponent players currently sending garbage to this one. */
    public int flags;
    public int total;
    public int count;
    /** Garbage dropped this turn; set by the turn from pendingAmount[0]. */
    public int pendingCount;
    public int totalAttack;

    public Attack(PlayerState game) {
        this.game = game;
        pendingIndex = new int[2];
        pendingAmount = new int[2];
        pendingBonus = new int[2];
        pendingOut = new int[2];
    }

    /** Clears all fields to their initial values, preparing for the next game. */
    public final void reset() {
        for (int i = 0; i < 2; i++) {
            pendingIndex[i] = 0;
        }
        for (int i = 0; i < 2; i++) {
            pendingAmount[i] = 0;
            pendingBonus[i] = 0;
            pendingOut[i] = 0;
        }
        chainCount = 0;
        pendingDrop = 0;
        bonus = 0;
        extra = 0;
        accumulated = 0;
        leftover = 0;
        flags = 0;
        offsetX = 0;
        offsetY = 0;
        total = 0;
        count = 0;
    }

    /** Sets the X/Y offset from a packed value. The low 3 bits encode the
     * horizontal (X) offset and bits 3+ encode the vertical (Y) offset. */
    public final void setOffset(int val) {
        // Example: val 19 (binary 10011) gives offsetX 3 - 1 = 2 and offsetY 2 - 3 = -1. X spans
        // -1 to 6; the shift keeps the sign, so a negative val gives a negative Y.
        offsetX = (val & 7) - 1;
        offsetY = (val >> 3) - 3;
    }

    /**
     * Sums in long so an int overflow cannot wrap. Since the cap is an int, Integer.MAX_VALUE + 1
     * returns the cap. Only the upper side is clamped, so -3 + 1 still returns -2.
     */
    private static int addClamped(int a, int b) {
        long l = (long) a + b;
        if (l > Globals.battleController.cap) {
            return Globals.battleController.cap;
        }
        return (int) l;
    }

    /** Handles this player's pending drop: offsets it against the player's own
     * pending garbage when allowed, otherwise sends it to the opponents.
     * Returns the amount handled, or 0 if there was nothing to drop. */
    public final int applyFall() {
        int drop = pendingDrop;
        // Offsetting is possible only while flag 2 is clear and it is not disabled globally.
        boolean canOffset = !game.hasFlag(2) && !Globals.battleController.disabled;
        // With nothing to drop, a drop of 1 is forced. This needs elapsed within the limit, flag 4
        // set, offsetting possible and either slot holding pending garbage.
        if (game.padState.minChain <= game.scoreBoard.chainCount
                && drop == 0
                && game.hasFlag(4)
                && canOffset
                && (getPending(0) > 0 || getPending(1) > 0)) {
            drop = 1;
        }

        if (drop != 0) {
            if (game.hasFlag(4)
                    && canOffset) {
                game.garbage.mode = 1;
            }

            // Runs after the flag-4 test, so mode 2 replaces mode 1 whenever garbage is pending.
            if (getPending(0) > 0
                    || getPending(1) > 0) {
                game.garbage.mode = 2;
            }
            int limit = game.scoreBoard.chainCount;
            int comboTimer = game.comboTimer;
            // The decoded offsets with 17 fractional bits, matching getOffsetXPixels and
            // getOffsetYPixels.
            int xPix = offsetX << 17;
            int yPix = offsetY << 17;
            // Both sprites are refreshed before the draw or send below.
            for (int i = 0; i < 2; ++i) {
                game.sprites[i].refresh();
            }
            boolean offsetAllowed = !game.hasFlag(2)
                    && !Globals.battleController.disabled;
            boolean anyPending = getPending(0) > 0
                    || getPending(1) > 0;

            if (offsetAllowed
                    && anyPending) {
                // Only the part of the drop that cancels pending garbage is counted: a drop of 5
                // against 3 pending adds 3.
                int iTotalPending = getTotalPending();
                if (drop <= iTotalPending) {
                    accumulated += drop;
                } else {
                    accumulated += iTotalPending;
                }
                // The drop comes first from this player's slot amount, then from that slot's
                // bonus, then from the other slot.
                int i = pendingIndex[game.playerIndex];
                int other = 1 - i;
                pendingAmount[i] -= drop;
                // The shortfall is added to the bonus as a negative amount. Example: amount 2,
                // bonus 4, drop 5 leaves amount 0 and bonus 1.
                if (pendingAmount[i] < 0) {
                    pendingBonus[i] = addClamped(pendingAmount[i], pendingBonus[i]);
                    pendingAmount[i] = 0;
                    if (pendingBonus[i] < 0) {
                        // A deficit larger than the bonus moves to the other slot only when that
                        // slot has garbage pending; otherwise it stays as a negative bonus.
                        if (getPending(other) > 0) {
                            pendingAmount[other] = addClamped(pendingAmount[other], pendingBonus[i]);
                            pendingBonus[i] = 0;
                        }
                    }
                }
                game.drawBlock(xPix, yPix, game.playerIndex, true, limit, comboTimer, false);
            } else {
                // When offsetting is blocked or nothing is pending, the whole drop goes to the
                // opponents.
                sendGarbage(drop, xPix, yPix, limit, comboTimer, false);
            }
            // Returns 1 when the drop was forced above.
            return drop;
        }
        return 0;
    }

    /** Returns the X offset as a fixed-point value. */
    public final int getOffsetXPixels() {
        return offsetX << 17;
    }

    /** Returns the Y offset as a fixed-point value. */
    public final int getOffsetYPixels() {
        return offsetY << 17;
    }

    /** Returns the decoded X offset. */
    public final int getOffsetX() {
        return offsetX;
    }

    /** Returns the decoded Y offset. */
    public final int getOffsetY() {
        return offsetY;
    }

    /** Returns the slot's pending amount plus its bonus, clamped to the cap. */
    public final int getPending(int slot) {
        return addClamped(pendingAmount[slot], pendingBonus[slot]);
    }

    /** Returns whether any pending bonus garbage exists for either player slot. */
    public final boolean hasPending() {
        return pendingBonus[0] != 0 || pendingBonus[1] != 0;
    }

    /**
     * Returns the garbage pending in both slots. Each partial sum is clamped in turn, in the order
     * amount 0, bonus 0, amount 1, bonus 1. A later negative term can therefore bring a clamped
     * sum back below the cap.
     */
    public final int getTotalPending() {
        return addClamped(
                addClamped(
                        addClamped(
                                pendingAmount[0], pendingBonus[0]),
                        pendingAmount[1]),
                pendingBonus[1]);
    }

    /** Adds the given amount of garbage to every opponent's queue, draws it and
     * marks this player as sending in the opponent's flags. */
    public final void sendGarbage(int count, int xPix, int yPix, int limit, int comboTimer, boolean flag) {
        // A zero or negative count sends nothing and leaves every flag unchanged.
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            if (i == game.playerIndex) {
                continue;
            }
            PlayerState oppGame = Globals.playerArray[i];
            // The target slot is looked up in this instance's pendingIndex, indexed by the
            // opponent.
            int slot = pendingIndex[i];
            oppGame.attackQueue.pendingBonus[slot] = addClamped(oppGame.attackQueue.pendingBonus[slot], count);
            game.drawBlock(xPix, yPix, i, false, limit, comboTimer, flag);
            // Sets this player's bit in the opponent's flags; updateOpponents clears it again.
            oppGame.attackQueue.flags |= 1 << game.playerIndex;
        }
    }

    /**
     * Empties both slots only; pendingOut keeps its values until commitPending or reset.
     */
    public final void clearPending() {
        pendingAmount[0] = 0;
        pendingAmount[1] = 0;
        pendingBonus[0] = 0;
        pendingBonus[1] = 0;
    }

    /** Merges slot 1 into slot 0 unless the field is locked, then stores each
     * slot's clamped total in pendingOut, never below 0. */
    public final void commitPending() {
        // While the field is locked, the two slots stay separate.
        if (!game.garbage.hasGarbage) {
            pendingAmount[0] = addClamped(pendingAmount[0], pendingAmount[1]);
            pendingBonus[0] = addClamped(pendingBonus[0], pendingBonus[1]);
            pendingAmount[1] = 0;
            pendingBonus[1] = 0;
        }

        for (int i = 0; i < 2; ++i) {
            pendingOut[i] = addClamped(pendingAmount[i], pendingBonus[i]);
            // addClamped only limits the upper side, so negative totals are raised to 0 here.
            if (pendingOut[i] < 0) {
                pendingOut[i] = 0;
            }
        }
    }

    /** Updates the pad state and returns how many whole intervals have passed on
     * the score board, keeping the remainder. Returns 0 once the elapsed count is
     * past the limit. */
    public final int computeSpeed() {
        // The pad state is updated before elapsed is read.
        game.padState.updateSpeed();
        int steps = 0;
        if (game.padState.minChain > game.scoreBoard.chainCount) {
            steps = 0;
        } else {
            var pad = game.scoreBoard;
            // interval must not be 0. remainder keeps the value minus the unused part, so that
            // part counts again next call. Example: value 100, remainder 10, interval 40 gives
            // delta 90, 2 steps and remainder 90. A later value of 130 then gives 1 step.
            int delta = pad.getScore() - pad.remainder;
            steps = delta / game.padState.garbageRate;
            pad.remainder = pad.getScore() - delta % game.padState.garbageRate;
        }
        return steps;
    }

    /** Updates all opponent players' attack queues. Clears the current player's slot
     * in each opponent's flags and, if no player is still sending (flags low byte
     * is 0), folds each slot's bonus into its amount and, unless the opponent's
     * field is locked, merges slot 1 into slot 0. */
    public final void updateOpponents() {
        for (int i = 0; i < 2; ++i) {
            if (i == game.playerIndex) {
                continue;
            }
            final PlayerState game2 = Globals.playerArray[i];
            final Attack attackQueue = game2.attackQueue;
            // Clears only this player's bit; any other bit still set holds back the fold below.
            attackQueue.flags &= ~(1 << game.playerIndex);
            final Attack attackQueue2 = game2.attackQueue;
            // Only the low 8 bits count as senders.
            if ((attackQueue2.flags & 0xFF) == 0x0) {
                // Only positive bonuses are folded in; a negative bonus stays where it is.
                if (attackQueue2.pendingBonus[0] > 0) {
                    attackQueue2.pendingAmount[0] = attackQueue2.getPending(0);
                    attackQueue2.pendingBonus[0] = 0;
                }
                if (attackQueue2.pendingBonus[1] > 0) {
                    attackQueue2.pendingAmount[1] = attackQueue2.getPending(1);
                    attackQueue2.pendingBonus[1] = 0;
                }
                if (!game2.garbage.hasGarbage) {
                    attackQueue2.pendingAmount[0] = addClamped(attackQueue2.pendingAmount[0], attackQueue2.pendingAmount[1]);
                    attackQueue2.pendingAmount[1] = 0;
                }
            }
        }
    }
}
