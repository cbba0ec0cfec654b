package jp.co.calvotor.puyotsu.tables;

/**
 * CPU type data: settings [8], column table [18] (group, max height, min fill per column) and
 * weights [84] (14 rows of 6, top row first). Placeholder: the original values are lost, so it
 * holds the same values as LockDelayTables.
 */
public final class StageTableS {
    public static final int[] stageParams = {0, 0, 0, 0, 0, 1544, 0, 15};

    public static final int[] periodicPattern = {
            0, 12, 0, 0, 12, 0, 0, 12, 0, 0, 12, 0, 0, 12, 0, 0, 12, 0
    };

    public static final int[] cellGroups = {
            0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0,
            3, 3, 3, 3, 3, 3,
            3, 3, 3, 3, 3, 3,
            3, 3, 3, 3, 3, 3,
            8, 8, 8, 8, 8, 8,
            8, 8, 8, 8, 8, 8,
            8, 8, 8, 8, 8, 8,
            13, 13, 13, 13, 13, 13,
            13, 13, 13, 13, 13, 13,
            13, 13, 13, 13, 13, 13,
            18, 18, 18, 18, 18, 18,
            20, 20, 20, 20, 20, 20,
            22, 22, 22, 22, 22, 22
    };
}
