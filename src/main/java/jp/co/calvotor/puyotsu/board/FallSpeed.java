package jp.co.calvotor.puyotsu.board;

import jp.co.calvotor.puyotsu.tables.TimingTable;

/** Tracks the fall speed of a player's field together with related counters. */
public final class FallSpeed {

    private PlayerState game;
    public int[][] rotations;
    /** Paired with rotations. */
    public int[][] rotationCounts;
    public int[] history;
    public int[] scratch;
    public int tick;
    /** Current fall speed, derived from baseSpeed and the timing table. */
    public int speed;
    /** Fall speed before scaling by the timing table. */
    public int baseSpeed;
    public int lockTimer;
    public int spawnCount;
    /** Offset subtracted from the player's progress in updateSpeed. */
    public int level;
    public int cleared;
    public int flag;
    /** Number of set bits in each 5-bit index. */
    public static final int[] bitCounts =
            {
            0,
                    1, 1, 2, 1, 2, 2, 3,
                    1, 2, 2, 3, 2, 3, 3, 4,
                    1, 2, 2, 3, 2, 3, 3, 4,
                    2, 3, 3, 4, 3, 4, 4, 5};

    public FallSpeed(PlayerState game) {
        this.game = game;
        // These sizes (24 pairs, 32 history entries, 12 scratch entries) must match the loops in
        // reset.
        rotations = new int[24][];
        rotationCounts = new int[24][];
        for (int i = 0; i < 24; i++) {
            rotations[i] = new int[2];
            rotationCounts[i] = new int[2];
        }
        history = new int[32];
        scratch = new int[12];
    }

    /** Clears all fields to their initial values. */
    public final void reset() {
        tick = 0;
        speed = 0;
        baseSpeed = 0;
        for (int i = 0; i < 24; i++) {
            rotations[i][0] = 0;
            rotations[i][1] = 0;
            rotationCounts[i][0] = 0;
            rotationCounts[i][1] = 0;
        }
        for (int i = 0; i < 32; i++) {
            history[i] = 0;
        }
        for (int i = 0; i < 12; i++) {
            scratch[i] = 0;
        }
        lockTimer = 0;
        spawnCount = 0;
        level = 0;
        cleared = 0;
        flag = 0;
    }

    /** Recomputes the fall speed from the base speed, scaled by the timing table
     * entry for the player's progress past the level offset (at least 1). */
    public final void updateSpeed() {
        // Example: game.level 600 and level 4 give 20 - 4 = 16, which is table index 1.
        int delta = game.level / 30 - level;
        if (delta < 0 || level < 0) {
            speed = baseSpeed;
        } else {
            int index = delta >> 4;
            // The index is capped at 26, so fallDelays needs at least 27 entries.
            if (index >= 27) {
                index = 26;
            }
            // The multiplication runs before the shift, so the table entry scales baseSpeed in
            // units of 1/256.
            speed = baseSpeed * TimingTable.fallDelays[index] >> 8;
            // Speed is kept at least 1, even when baseSpeed is 0.
            if (speed <= 0) {
                speed = 1;
            }
        }
    }
}
