package jp.co.calvotor.puyotsu.board;

/**
 * Single falling-piece sub-cell: kind, column/row, previous row and pixel
 * position. Up to four of these make up a piece stored in a StateBuffer.
 */
public final class Body {
    public int kind;
    public int col;
    public int row;
    public int prevRow;
    /**
     * Pixel coordinates are cell positions shifted left by 17, so one cell is 131072.
     */
    public int pixelX;
    public int pixelY;
}
