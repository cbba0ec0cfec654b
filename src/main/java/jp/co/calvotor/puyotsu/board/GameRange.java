package jp.co.calvotor.puyotsu.board;

/**
 * The match rules of the mode, copied from TimingTable.rangeTable when a mode starts: offset and
 * height are the margin, width the garbage rate, shift the pop count.
 */
public final class GameRange {
    public int offset;
    public int height;
    public int width;
    public int shift;
    public int position;
    public int phase;
}
