/*
 * Re-exposes TimingTable's two package-private arrays by reference, not as copies.
 */
package jp.co.calvotor.puyotsu.tables;

public final class TimingTableRefs {
    static final int[] stepIntervals = TimingTable.stepIntervals;
    static final int[] gravityPeriods = TimingTable.gravityPeriods;
}
