/*
 * Holds a piece for a few calls, sets lock count 4 to show the face, then waits for the face to
 * finish before moving on to ChainStep with lock count 5.
 */
package jp.co.calvotor.puyotsu.field.action;

import jp.co.calvotor.puyotsu.board.PlayerState;
import jp.co.calvotor.puyotsu.board.PuyoPiece;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class HoldWait implements Action {

    @Override
    public final void update(PlayerState state, PuyoPiece piece) {
        piece.links[1]++;

        if(piece.links[1] >= 3) {

            // The third call sets lock count 4; from the fourth call on, the face is polled until
            // ready, and the counter is cleared for ChainStep.
            if(piece.links[1] == 3) {
                piece.setLockCount(4);

            } else {
                int playerIndex = state.playerIndex;

                if(Globals.renderer.playerCounters[playerIndex].getPieceSprite(piece.index).isFaceReady()) {
                    piece.links[1] = 0;
                    piece.setLockCount(5);
                    piece.nextState = Globals.actions.getAction(8);
                }
            }
        }
    }

}
