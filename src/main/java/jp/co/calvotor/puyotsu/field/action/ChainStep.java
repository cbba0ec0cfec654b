/*
 * Waits for the piece's body animation, then hands the piece's graphic to the renderer and moves
 * the piece on to Finish with lock count 6.
 */
package jp.co.calvotor.puyotsu.field.action;

import jp.co.calvotor.puyotsu.board.PlayerState;
import jp.co.calvotor.puyotsu.board.PuyoPiece;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class ChainStep implements Action {

    @Override
    public final void update(PlayerState state, PuyoPiece piece) {
        // links[1] counts calls, and the check starts on the second one, so the wait lasts at
        // least two calls.
        piece.links[1]++;
        if(piece.links[1] > 1) {
            int playerIndex = state.playerIndex;
            if(Globals.renderer.playerCounters[playerIndex].getPieceSprite(piece.index).isBodyReady()) {
                Globals.renderer.setPlayerGraphic(playerIndex, piece);
                piece.links[1] = 0;
                piece.setLockCount(6);
                piece.nextState = Globals.actions.getAction(9);
            }
        }
    }
}
