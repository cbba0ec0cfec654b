package jp.co.calvotor.puyotsu.board;

/**
 * One of the 32 per-slot counter records held by {@link PuyoBoard}; all fields are zeroed by
 * {@link PuyoBoard#reset()}.
 */
public final class CellSlot {
    final PuyoBoard board;

    /**
     * Written directly through the public fields; there are no accessors.
     */
    public int state;
    public int timer;
    public int count;
    public int level;
    public int extra;

    public CellSlot(PuyoBoard board) {
        this.board = board;
    }
}
