package jp.co.calvotor.puyotsu.board;

/** Statistics record of a {@link PuyoBoard}, cleared by its reset; it counts nothing yet. */
public final class ActionState {
    public final void clear() {
    }
}
