/*
 * Stores load commands as longs, with the op in the high 32 bits and the arg in the low 32, ending
 * at a zero entry that StreamLoader reads as end of queue. mark and restore let a failed load
 * rewind to the last commit.
 */
package jp.co.calvotor.puyotsu.loader;

public final class CommandQueue {
	private long[] entries;
	private int writeIndex;
	private int readIndex;
	private int markIndex;
	private int dataCount;

	public CommandQueue(int capacity) {
		// One extra slot holds the zero written after the last push.
		entries = new long[capacity + 1];
	}

	public final void reset() {
		writeIndex = 0;
		readIndex = 0;
		markIndex = 0;
		dataCount = 0;
	}

	public final void push(int op, int arg) {
		// The arg is masked so a negative value cannot spill into the op bits; push(0x3100, 5)
		// stores 0x0000310000000005.
		entries[writeIndex++] = (long) op << 32 | ((long) arg & 0xffffffffL);
		entries[writeIndex] = 0L;
		// count the entries that the loader will produce
		if ((op & 0xfffff000) == 0x3000) {
			dataCount += arg;
		} else if ((op & 0xfffff000) == 0x7000) {
			dataCount++;
		}
	}

	public final void resetReadMark() {
		readIndex = 0;
		markIndex = 0;
	}

	final long read() {
		return entries[readIndex++];
	}

	final void mark() {
		markIndex = readIndex;
	}

	final void restore() {
		readIndex = markIndex;
	}

	final int getDataCount() {
		return dataCount;
	}
}
