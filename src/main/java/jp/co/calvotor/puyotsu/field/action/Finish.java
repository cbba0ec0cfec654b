/*
 * Counts three calls, then ticks the garbage state down and resets the piece.
 */
package jp.co.calvotor.puyotsu.field.action;

import jp.co.calvotor.puyotsu.board.PlayerState;
import jp.co.calvotor.puyotsu.board.PuyoPiece;

public final class Finish implements Action {

    @Override
    public final void update(PlayerState state, PuyoPiece piece) {
        // links[1] carries over from the previous action; ChainStep clears it before switching
        // here.
        piece.links[1]++;

        if(piece.links[1] >= 3) {
            state.garbage.decrementTick();

            int playerIndex = state.playerIndex;
            PuyoPiece.resetPiece(piece);
        }
    }
}
