/*
 * Leaves the piece unchanged; it fills table slot 0.
 */
package jp.co.calvotor.puyotsu.field.action;

import jp.co.calvotor.puyotsu.board.PlayerState;
import jp.co.calvotor.puyotsu.board.PuyoPiece;

public final class NoAction implements Action {

    @Override
    public final void update(PlayerState state, PuyoPiece piece) {}

}
