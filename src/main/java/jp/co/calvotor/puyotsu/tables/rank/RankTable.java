/*
 * Holds a seven-entry sizes table and a 38-entry values table that matches ComboTable through
 * index 33, then ends with four 6s.
 */
package jp.co.calvotor.puyotsu.tables.rank;

public final class RankTable {
    public static final int[] sizes = {0, 8, 6, 5, 4, 2, 0};
    public static final int[] values = {
        1,
        0, 0, 0, 0,
        1, 1, 1, 1, 1, 1, 1, 1,
        2, 2, 2, 2, 2, 2, 2,
        3, 3, 3, 3, 3, 3,
        4, 4, 4, 4, 4,
        5, 5, 5,
        6, 6, 6, 6
    };
}
