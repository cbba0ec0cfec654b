/*
 * Drops a piece with fixed acceleration until it meets its column's floor, then spawns garbage and
 * switches to action 5 (SettleCheck).
 */
package jp.co.calvotor.puyotsu.field.action;

import jp.co.calvotor.puyotsu.board.PlayerState;
import jp.co.calvotor.puyotsu.board.PuyoPiece;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class HardDrop implements Action {

    @Override
    public final void update(PlayerState state, PuyoPiece piece) {
        int floorY = state.garbage.fallThresholds[piece.index & 7];
        int floor = piece.links[2];
        if (floor > 0) {
            piece.links[2]--;
            return;
        }

        // Speed grows by 3276 per frame and reaches the 131072 cap on the 41st step, since 40
        // steps give only 131040.
        piece.links[1] = piece.links[1] + 3276;
        if (piece.links[1] > 131072) {
            piece.links[1] = 131072;
        }
        piece.links[0] = piece.links[0] + piece.links[1];
        // links[0] is cleared on landing, so SettleCheck goes straight to its sprite check on its
        // first call.
        if (piece.links[0] >= floorY) {
            piece.spawnGarbage();
            piece.fallSpeed = floorY;
            piece.setLockCount(1);
            piece.nextState = Globals.actions.getAction(5);
            piece.links[0] = 0;
        } else {
            piece.fallSpeed = piece.links[0];
        }
    }
}
