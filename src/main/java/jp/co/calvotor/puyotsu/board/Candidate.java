package jp.co.calvotor.puyotsu.board;

/**
 * One placement the CPU may play: its rotation (1-4), the cell of its first puyo, its score and
 * the chains it fires and keeps.
 */
public final class Candidate {
    public boolean valid;
    public int score;
    public int rotation;
    /** Board index (row << 3) + col; 0 means no placement. */
    public int cell;
    public int chains;
    public int potential;

    public final void reset(int score) {
        this.valid = false;
        this.score = score;
        this.rotation = 0;
        this.cell = 0;
        this.chains = 0;
        this.potential = 0;
    }
}
