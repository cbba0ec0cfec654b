/*
 * Drops a piece with growing speed until it meets its column's floor, then hands it to action 6
 * (Settle).
 */
package jp.co.calvotor.puyotsu.field.action;

import jp.co.calvotor.puyotsu.board.PlayerState;
import jp.co.calvotor.puyotsu.board.PuyoPiece;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class AcceleratingFall implements Action {

    @Override
    public final void update(PlayerState state, PuyoPiece piece) {
        // The column is the low three bits of the index, 0 to 7.
        int floorY = state.garbage.fallThresholds[piece.index & 7];
        // links[2] is a delay: while it is positive it counts down and the piece does not move.
        int floor = piece.links[2];
        if (floor > 0) {
            piece.links[2]--;
            return;
        }

        // Speed grows by links[3] each frame and is capped at 131072, one cell per frame; position
        // grows by speed.
        piece.links[1] = piece.links[1] + piece.links[3];
        if (piece.links[1] > 131072) {
            piece.links[1] = 131072;
        }
        piece.links[0] = piece.links[0] + piece.links[1];
        // On reaching the floor the piece snaps to it, switches to action 6 with lock count 1, and
        // clears position and acceleration; the speed in links[1] is kept.
        if (piece.links[0] >= floorY) {
            piece.nextState = Globals.actions.getAction(6);
            piece.setLockCount(1);
            piece.fallSpeed = floorY;
            piece.links[0] = 0;
            piece.links[3] = 0;
        } else {
            piece.fallSpeed = piece.links[0];
        }
    }
}
