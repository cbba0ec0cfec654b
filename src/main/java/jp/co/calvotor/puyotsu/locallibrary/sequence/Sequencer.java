/*
 * Stepped selector: step runs one tick, optionally resetting, and returns a state code; the other
 * methods manage the selected index.
 */
package jp.co.calvotor.puyotsu.locallibrary.sequence;

public interface Sequencer {

    public abstract int step(boolean reset);

    public abstract void reset();

    public abstract void setIndex(int index);

    public abstract int getIndex();

    public abstract int getPreviousIndex();

    public abstract boolean isIndexChanged();
}
