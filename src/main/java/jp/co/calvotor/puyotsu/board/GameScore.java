package jp.co.calvotor.puyotsu.board;

/**
 * Holds only its owning context, which is fixed at construction.
 */
public final class GameScore {
    /** Game context this belongs to. */
    final GameContext owner;
    public GameScore(GameContext owner) {
        this.owner = owner;
    }
}
