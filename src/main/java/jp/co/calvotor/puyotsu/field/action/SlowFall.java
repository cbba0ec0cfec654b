/*
 * Moves a piece one cell per frame after its delay. On landing it plays sound 5, snaps the piece
 * to the floor and switches to action 6 (Settle).
 */
package jp.co.calvotor.puyotsu.field.action;

import jp.co.calvotor.puyotsu.board.PlayerState;
import jp.co.calvotor.puyotsu.board.PuyoPiece;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class SlowFall implements Action {

    @Override
    public final void update(PlayerState state, PuyoPiece piece) {
        int floorY = state.garbage.fallThresholds[piece.index & 7];
        int floor = piece.links[2];
        if (floor > 0) {
            piece.links[2]--;
            return;
        }

        // The step is a fixed 131072 per frame with no acceleration, and links[1] and links[3] are
        // not touched.
        piece.links[0] = piece.links[0] + 131072;
        if (piece.links[0] >= floorY) {
            Globals.audio.playSe(5);
            piece.fallSpeed = floorY;
            piece.setLockCount(1);
            // Lowering the column's threshold by one cell makes the next piece in that column stop
            // one cell sooner.
            state.garbage.fallThresholds[piece.index & 7] -= 131072;
            piece.nextState = Globals.actions.getAction(6);
            piece.links[0] = 0;
        } else {
            piece.fallSpeed = piece.links[0];
        }
    }
}
