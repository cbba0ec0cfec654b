package jp.co.calvotor.puyotsu.board;

/**
 * Holds only its owning context, which is fixed at construction.
 */
public final class GameInput {
    /** Game context this belongs to. */
    final GameContext owner;
    public GameInput(GameContext owner) {
        this.owner = owner;
    }
}
