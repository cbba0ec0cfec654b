/*
 * Drops a piece the same way as AcceleratingFall. On landing it plays a sound, vibrates for player
 * 0 and records the piece's flags in its column before handing the piece to action 6 (Settle).
 */
package jp.co.calvotor.puyotsu.field.action;

import jp.co.calvotor.puyotsu.board.PlayerState;
import jp.co.calvotor.puyotsu.board.PuyoPiece;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class PlacePiece implements Action {

    @Override
    public final void update(PlayerState state, PuyoPiece piece) {
        int floorY = state.garbage.fallThresholds[piece.index & 7];
        int floor = piece.links[2];
        if (floor > 0) {
            piece.links[2]--;
            return;
        }

        piece.links[1] = piece.links[1] + piece.links[3];
        if (piece.links[1] > 131072) {
            piece.links[1] = 131072;
        }
        piece.links[0] = piece.links[0] + piece.links[1];
        if (piece.links[0] >= floorY) {
            // Bit 0x1000 or color 8 picks sound 23, and everything else picks sound 21. The flags
            // are then masked to their low 12 bits, so flags 0x1234 play 23 and store 0x234.
            if ((piece.flags & 0x1000) != 0 || piece.color() == 8) {
                Globals.audio.playSe(23);
            } else {
                Globals.audio.playSe(21);
            }
            piece.flags &= 0xFFF;
            // Only player 0 triggers vibration.
            if (state.playerIndex == 0) {
                Globals.vibration.activate();
            }
            // The column keeps the masked flags, and its timer restarts from 0.
            state.garbage.columnFlags[piece.index & 7] = piece.flags;
            state.garbage.columnTimers[piece.index & 7] = 0;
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
