package jp.co.calvotor.puyotsu.board;

/**
 * Board cell: its kind (0 empty, 1-5 colours, 6 garbage, 7 wall, 8 hard garbage), its index
 * row * 8 + col and its four neighbours.
 */
public class CellNode {
    /** Neighbours in the order passed to link; off-grid neighbours are null. */
    public CellNode[] neighbors = new CellNode[4];
    public int index;
    /** Bit 0x80 marks a cell that has just moved; color() leaves it out. */
    private int kind;

    public final int color() {
        return kind & 0x7F;
    }

    public final void setColor(int kind) {
        this.kind = kind;
    }

    public final void link(CellNode a, CellNode b, CellNode c, CellNode d) {
        neighbors[0] = a;
        neighbors[1] = b;
        neighbors[2] = c;
        neighbors[3] = d;
    }

    /**
     * True for the twelve visible rows (3 and below, index 24 and up): the hidden row above them
     * never joins a group.
     */
    public final boolean isFalling() {
        return index >= 24;
    }
}
