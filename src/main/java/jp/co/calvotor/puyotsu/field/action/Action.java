package jp.co.calvotor.puyotsu.field.action;

import jp.co.calvotor.puyotsu.board.PlayerState;
import jp.co.calvotor.puyotsu.board.PuyoPiece;

/**
 * Implementations keep no fields, so one shared instance can serve every piece; per-piece progress
 * lives in the piece's links array.
 */
public interface Action {

    // Advances the given piece by one frame within the player's field.
    public abstract void update(PlayerState ctx, PuyoPiece prev);

}
