/*
 * Holds one shared fifteen-entry array of constants that callers read by index.
 */
package jp.co.calvotor.puyotsu.tables;

public final class ComboBonusTable {
    public static final int[] comboBonuses = {12, 8, 6, 4, 8, 64, 56, 48, 32, 48, 3, 3, 3, 3, 3};
}
