package jp.co.calvotor.puyotsu.board;

/**
 * Holds only its owning context, which is fixed at construction.
 */
public final class GameLink {
    /** Game context this link belongs to. */
    final GameContext owner;
    public GameLink(GameContext owner) {
        this.owner = owner;
    }
}
