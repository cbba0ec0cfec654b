package jp.co.calvotor.puyotsu.board;

import jp.co.calvotor.puyotsu.tables.TimingTable;

/** The match rules of a player: chain power, group and colour bonus, garbage rate, flags. */
public final class FallSpeed {

    private PlayerState game;
    public int[][] chainPower;
    /** Paired with chainPower. */
    public int[][] rotationCounts;
    public int[] colorBonus;
    public int[] groupBonus;
    public int tick;
    /** Points per garbage cell, derived from baseSpeed and the timing table. */
    public int garbageRate;
    /** Garbage rate before scaling by the timing table. */
    public int baseSpeed;
    public int lockTimer;
    public int spawnCount;
    /** Offset subtracted from the player's progress in updateSpeed. */
    public int level;
    public int cleared;
    public int flag;
    /** Cells a group needs to pop. */
    public int popCount;
    /** First chain step that sends garbage. */
    public int minChain;
    public int holdFrames;
    public int repeatFrames;
    /** Number of set bits in each 5-bit index. */
    public static final int[] colorTable =
            {
            0,
                    1, 1, 2, 1, 2, 2, 3,
                    1, 2, 2, 3, 2, 3, 3, 4,
                    1, 2, 2, 3, 2, 3, 3, 4,
                    2, 3, 3, 4, 3, 4, 4, 5};

    public FallSpeed(PlayerState game) {
        this.game = game;
        // These sizes (24 pairs, 32 colour entries, 12 group entries) must match the loops in
        // reset.
        chainPower = new int[24][];
        rotationCounts = new int[24][];
        for (int i = 0; i < 24; i++) {
            chainPower[i] = new int[2];
            rotationCounts[i] = new int[2];
        }
        colorBonus = new int[32];
        groupBonus = new int[12];
    }

    /** Clears all fields to their initial values. */
    public final void reset() {
        tick = 0;
        garbageRate = 0;
        baseSpeed = 0;
        for (int i = 0; i < 24; i++) {
            chainPower[i][0] = 0;
            chainPower[i][1] = 0;
            rotationCounts[i][0] = 0;
            rotationCounts[i][1] = 0;
        }
        for (int i = 0; i < 32; i++) {
            colorBonus[i] = 0;
        }
        for (int i = 0; i < 12; i++) {
            groupBonus[i] = 0;
        }
        lockTimer = 0;
        spawnCount = 0;
        level = 0;
        cleared = 0;
        flag = 0;
    }

    /** Recomputes the garbage rate from the base rate, scaled by the timing table
     * entry for the player's progress past the level offset (at least 1). */
    public final void updateSpeed() {
        // Example: game.level 600 and level 4 give 20 - 4 = 16, which is table index 1.
        int delta = game.level / 30 - level;
        if (delta < 0 || level < 0) {
            garbageRate = baseSpeed;
        } else {
            int index = delta >> 4;
            // The index is capped at 26, so fallDelays needs at least 27 entries.
            if (index >= 27) {
                index = 26;
            }
            // The multiplication runs before the shift, so the table entry scales baseSpeed in
            // units of 1/256.
            garbageRate = baseSpeed * TimingTable.fallDelays[index] >> 8;
            // Speed is kept at least 1, even when baseSpeed is 0.
            if (garbageRate <= 0) {
                garbageRate = 1;
            }
        }
    }
}
