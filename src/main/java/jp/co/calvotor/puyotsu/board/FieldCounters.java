package jp.co.calvotor.puyotsu.board;

/** Per-side counters of a player; PlayerState holds one for each side. */
public final class FieldCounters {
}
