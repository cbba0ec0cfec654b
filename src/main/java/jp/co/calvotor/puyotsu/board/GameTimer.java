package jp.co.calvotor.puyotsu.board;

/**
 * Holds only its owning context, which is fixed at construction.
 */
public final class GameTimer {
    /** Game context this belongs to. */
    final GameContext owner;
    public GameTimer(GameContext owner) {
        this.owner = owner;
    }
}
