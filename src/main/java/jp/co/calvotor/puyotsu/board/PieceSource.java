package jp.co.calvotor.puyotsu.board;

import jp.co.calvotor.puyotsu.engine.random.Rng;

/** Deals a player's pieces: always a pair, in four colours drawn from the shared random stream. */
public final class PieceSource {
    private static final int COLORS = 4;

    private Player owner;
    /** Pieces dealt since the last reset. */
    public int placed;

    public PieceSource(Player owner) {
        this.owner = owner;
    }

    public final void reset() {
        placed = 0;
    }

    /** Two bodies (count << 4), shape 0. */
    public final int nextShape() {
        placed++;
        return 0x20;
    }

    public final int nextColor() {
        return Rng.nextBoundedGlobal(COLORS) + 1;
    }
}
