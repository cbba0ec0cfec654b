/*
 * Holds stage settings with fixed defaults plus its own copies of two int arrays, so later changes
 * to the caller's arrays leave this object unchanged.
 */
package jp.co.calvotor.puyotsu.board;

/** Holds stage parameters together with copies of two int arrays. */
public final class StageConfig {

    public int seed = 159952;
    public int shift = 4;
    public int offset = -1;
    public int width = 120;
    public int height = 96;
    public int[] rows;
    public int[] columns;

    /**
     * A null for either array throws NullPointerException when its length is read.
     */
    public StageConfig(int[] rows, int[] columns) {
        int rowsLength = rows.length;
        this.rows = new int[rowsLength];
        System.arraycopy(rows, 0, this.rows, 0, rowsLength);
        int columnsLength = columns.length;
        this.columns = new int[columnsLength];
        System.arraycopy(columns, 0, this.columns, 0, columnsLength);
    }
}
