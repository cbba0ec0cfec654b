/*
 * Static flag holder: the table is null, the flag starts false, and both queries return the fixed
 * results false and 0.
 */
package jp.co.calvotor.puyotsu.flags;

public final class GameFlags {
    /** フラグテーブル */
    public static final int[] table = null;

    /** フラグ */
    public static boolean flag = false;

    protected GameFlags() {}

    public static boolean isEnabled() {
        return false;
    }

    public static int getCount() {
        return 0;
    }
}
