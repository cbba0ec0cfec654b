/*
 * Polls the piece sprite's resetState each call; once it is true, the garbage tick is decremented
 * and the piece is advanced and respawned, and until then nothing changes.
 */
package jp.co.calvotor.puyotsu.field.action;

import jp.co.calvotor.puyotsu.board.PlayerState;
import jp.co.calvotor.puyotsu.board.PuyoPiece;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class Settle implements Action {

    @Override
    public final void update(PlayerState state, PuyoPiece piece) {
        int playerIndex = state.playerIndex;

        if(Globals.renderer.playerCounters[playerIndex].getPieceSprite(piece.index).resetState()) {
            state.garbage.decrementTick();
            piece.advance();
            piece.respawn();
        }
    }

}
