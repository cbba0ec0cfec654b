package jp.co.calvotor.puyotsu.board;

/** A player's chain announcement: the chain number on show. */
public final class GarbageSender {
    private PlayerState game;
    /** 0 shows none. */
    public int chain;

    public GarbageSender(PlayerState game) {
        this.game = game;
    }

    public final void showChain(int chain) {
        this.chain = chain;
    }
}
