package jp.co.calvotor.puyotsu.board;

/**
 * Holds only its owning context, which is fixed at construction.
 */
public final class GameGauge {
    /** Game context this belongs to. */
    final GameContext owner;
    public GameGauge(GameContext owner) {
        this.owner = owner;
    }
}
