/*
 * Works like Settle, but first spends one call clearing a nonzero links[0].
 */
package jp.co.calvotor.puyotsu.field.action;

import jp.co.calvotor.puyotsu.board.PlayerState;
import jp.co.calvotor.puyotsu.board.PuyoPiece;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class SettleCheck implements Action {

    @Override
    public final void update(PlayerState state, PuyoPiece piece) {
        // A nonzero position costs one call, in which it is zeroed, before the sprite check runs.
        if (piece.links[0] != 0) {
            piece.links[0] = 0;
            return;
        }

        if (Globals.renderer.playerCounters[state.playerIndex].getPieceSprite(piece.index).resetState()) {
            state.garbage.decrementTick();
            piece.advance();
            piece.respawn();
        }
    }
}
