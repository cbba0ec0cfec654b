/*
 * bytes is the expected tick count added at enqueue. pending counts ticks since the last commit;
 * flush moves it into total, and clearPending discards it on rollback.
 */
package jp.co.calvotor.puyotsu.loader;

final class StatCounter {

	/* --- progress tracking fields --- */
	private volatile int bytes;
	private volatile int total;
	private volatile int pending;

	final synchronized void reset() {
		total = 0;
		pending = 0;
		bytes = 0;
	}

	final synchronized void addBytes(int n) {
		bytes += n;
	}

	final synchronized void tick() {
		pending++;
	}

	final synchronized void clearPending() {
		pending = 0;
	}

	final synchronized void flush() {
		total += pending;
		pending = 0;
	}

}
