package jp.co.calvotor.puyotsu.board;

/**
 * Holds only its owning context, which is fixed at construction.
 */
public final class GameStats {
    /** Game context this belongs to. */
    final GameContext owner;
    public GameStats(GameContext owner) {
        this.owner = owner;
    }
}
