/*
 * Holds timing constants: a public list of 27 non-increasing delays from 192 down to 2, and two
 * package-private interval arrays that a static block fills and then hands to a StageConfig
 * exposed as rangeTable.
 */
package jp.co.calvotor.puyotsu.tables;

import jp.co.calvotor.puyotsu.board.StageConfig;

public final class TimingTable {
    public static final int[] fallDelays = {
            192, 192, 128, 128,
            96, 96, 64, 64,
            48, 48, 32, 32,
            24, 16, 16, 16,
            12, 8, 8, 8,
            6, 6, 4, 4,
            3, 3, 2
    };

    static final int[] stepIntervals = new int[12];
    static final int[] gravityPeriods = new int[5];

    public static final StageConfig rangeTable;

    static {
        stepIntervals[4] = 2;
        stepIntervals[5] = 3;
        stepIntervals[6] = 4;
        stepIntervals[7] = 5;
        stepIntervals[8] = 6;
        stepIntervals[9] = 7;
        stepIntervals[10] = 10;
        stepIntervals[11] = 10;
        gravityPeriods[1] = 3;
        gravityPeriods[2] = 6;
        gravityPeriods[3] = 12;
        gravityPeriods[4] = 24;
        // Passes the arrays through TimingTableRefs, whose fields alias these same two arrays;
        // this works when TimingTable initializes first, because by then both fields are set and
        // filled.
        rangeTable = new StageConfig(
                TimingTableRefs.stepIntervals,
                TimingTableRefs.gravityPeriods
        );
    }

    private TimingTable() {
    }
}
