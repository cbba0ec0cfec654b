/*
 * Holds five shared constants, 10, 8, 6, 4 and 6, read by index.
 */
package jp.co.calvotor.puyotsu.tables;

public final class RotationLimitTable {
    public static final int[] rotationLimits = {10, 8, 6, 4, 6};
}
