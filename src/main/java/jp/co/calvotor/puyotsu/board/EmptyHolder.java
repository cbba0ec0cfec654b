package jp.co.calvotor.puyotsu.board;

/** Per-cell record of a {@link PuyoBoard}; it carries no data. */
public final class EmptyHolder {
}
