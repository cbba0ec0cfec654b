/*
 * Holds a 38-entry lookup that is 1 at index 0 and 0 at indexes 1 to 4, then climbs in steps to 8
 * at indexes 36 and 37.
 */
package jp.co.calvotor.puyotsu.tables.combo;

/**
 * コンボ数に応じたテーブル
 */
public final class ComboTable {

    /** 値 */
	public static final int[] values = {
        1,
        0, 0, 0, 0,
        1, 1, 1, 1, 1, 1, 1, 1,
        2, 2, 2, 2, 2, 2, 2,
        3, 3, 3, 3, 3, 3,
        4, 4, 4, 4, 4,
        5, 5, 5,
        6,
        7,
        8, 8,
    };

    /**
     * Private, so the table is used only statically.
     */
    private ComboTable() {}
}
