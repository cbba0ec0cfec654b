package jp.co.calvotor.puyotsu.board;

/**
 * Scan-grid cell: a {@link CellNode} with link bits 1, 2, 4 and 8, one for each neighbour
 * 0..3 of the same colour (colours 1-5 only).
 */
public final class Cell extends CellNode {
    public int links;

    // Bit of neighbour d's link that points back at this cell: below and above swap, as do right
    // and left.
    private static final int[] BACK = {2, 1, 8, 4};

    public final void updateLinks() {
        int c = color();
        if (c < 1 || c > 5) return;
        for (int d = 0; d < 4; d++) {
            Cell n = (Cell) neighbors[d];
            if (n != null && n.color() == c) {
                links |= 1 << d;
                n.links |= BACK[d];
            }
        }
    }

    public final void clearLinks() {
        for (int d = 0; d < 4; d++) {
            if ((links & 1 << d) != 0) ((Cell) neighbors[d]).links &= ~BACK[d];
        }
        links = 0;
    }

    public final void reset() {
        setColor(0);
        links = 0;
    }

    /** Copies the kind only; the index of a mirrored grid stays its own. */
    public final void copyFrom(CellNode src) {
        setColor(src.color());
    }

    public static void copyAll(Cell[] src, Cell[] dst) {
        for (int i = 0; i < dst.length; i++) {
            dst[i].setColor(src[i].color());
            dst[i].links = src[i].links;
            dst[i].index = src[i].index;
        }
    }
}
