/*
 * Holds six public int counters for one GameContext, which passes itself to the constructor when
 * it builds its parts.
 */
package jp.co.calvotor.puyotsu.board;

public final class Counters {

    public int frames;
    public int ticks;
    public int delay;
    public int index;
    public int limit;
    public int count;
    /** Game context these counters belong to. */
    final GameContext owner;

    public Counters(GameContext owner) {
        this.owner = owner;
    }
}
