package jp.co.calvotor.puyotsu.board;

/**
 * Holds only its owning context, which is fixed at construction.
 */
public final class GameBoard {
    /** Game context this belongs to. */
    final GameContext owner;
    public GameBoard(GameContext owner) {
        this.owner = owner;
    }
}
