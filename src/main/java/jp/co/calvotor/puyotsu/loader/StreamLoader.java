/*
 * Loads queued ResourceCaches on a background thread. run takes each cache from a circular list
 * with a sentinel head and executes its CommandQueue. It opens streams, decodes length-prefixed
 * blocks through the Loader and stores results in consecutive slots. A 0x2000 command commits the
 * slots loaded so far; a cancel or exception frees uncommitted slots and rewinds the queue and
 * slot position to that commit. cancel sets the flag the Loader polls through isReady, then waits
 * for run to finish.
 */
package jp.co.calvotor.puyotsu.loader;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import jp.co.calvotor.puyotsu.resource.Condition;
import jp.co.calvotor.puyotsu.resource.Loader;

public final class StreamLoader implements Runnable, Condition {

	/* --- streaming I/O fields --- */
	private InputStream input;
	/**
	 * Next slot index in the current cache; savedPosition keeps its value at the last commit.
	 */
	private int position;
	private int savedPosition;
	private Loader loader;

	/* --- activity/cancel flags --- */
	private volatile boolean active;
	private volatile boolean cancelled;
	private volatile int errorCode;

	/* --- pending request queue --- */
	private volatile CacheNode head;
	private StatCounter stats;
	private byte[] buffer;

	public StreamLoader(Loader loader) {
		this.loader = loader;
		// head is a sentinel, and the queue is empty when head.next is head.
		head = new CacheNode();
		head.next = head;
		stats = new StatCounter();
		buffer = new byte[16384];
	}

	/* --- Private: Stream I/O helpers --- */

	private void skipBlocks(int count) throws IOException {
		// Each block is a length-prefixed run of bytes read into buffer and dropped; a length of
		// -1 at end of stream counts as an empty block.
		while (--count >= 0) {
			int read;
			for (int remaining = readInt(); remaining > 0; remaining -= read) {
				read = input.read(buffer, 0,
						remaining >= buffer.length ? buffer.length : remaining);
				if (read < 0) {
					break;
				}
			}
		}
	}

	private synchronized void setActive(boolean flag) {
		active = flag;
	}

	private synchronized void setErrorCode(int i) {
		errorCode = i;
	}

	private synchronized void setCancelled(boolean flag) {
		// Cancelling only takes effect while a load is running, so a cancel before start is
		// ignored.
		cancelled = isActive() ? flag : false;
	}

	/* --- Private: Request queue helper --- */

	private CacheNode takeNode() {
		// On an empty list this returns head itself, which run treats as the end; resetting
		// position numbers each cache's slots from 0.
		CacheNode cacheNode = head.next;
		head.next = cacheNode.next;
		position = 0;
		savedPosition = 0;
		return cacheNode;
	}

	/* --- Private: Binary stream reading helpers --- */

	private byte[] readBytes() throws IOException {
		int length = readInt();
		// A length of -1 from end of stream makes this allocation throw, which run handles as a
		// failure.
		byte data[] = new byte[length];
		for (int offset = 0, read; offset < length; offset += read) {
			read = input.read(data, offset, length - offset);
			if (read < 0) {
				throw new EOFException();
			}
		}
		return data;
	}

	/** Reads a big-endian int, skipping values with either of the top two bits set; -1 at end of stream. */
	private int readInt() throws IOException {
		int value;
		do {
			value = 0;
			for (int k = 3; k >= 0; k--) {
				int read = input.read();
				if (read < 0) {
					return -1;
				}
				value += read << k * 8;
			}
		} while ((0xc0000000 & value) != 0);
		return value;
	}

	/* --- Thread Control --- */

	public final synchronized void start() {
		// The flags are set before the thread starts, so isActive is already true when start
		// returns and enqueue refuses further caches.
		setCancelled(false);
		setActive(true);
		setErrorCode(0);
		Thread thread = new Thread(this);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	/* --- Queue Access --- */

	public final void enqueue(ResourceCache cache) {
		// Caches can be queued only while no load runs, because run walks the list without
		// locking.
		if (isActive()) {
			throw new RuntimeException((new StringBuilder()).append(toString())
					.append(": \u30ed\u30fc\u30c9\u4e2d\u3067\u3059\u3002").toString());
		}
		CacheNode pos;
		for (pos = head; pos.next != head; pos = pos.next) {
			;
		}
		pos.next = new CacheNode();
		CacheNode node = pos.next;
		node.next = head;
		// Rewinds the cache's queue to its first command and adds its expected tick count to the
		// progress total.
		cache.getCommands(false).resetReadMark();
		node.cache = cache;
		stats.addBytes(cache.getCommands(false).getDataCount());
	}

	/* --- Thread Control --- */

	public final void cancel() {
		setCancelled(true);
		// Blocks until run clears active in its final step.
		while (isActive()) {
			Thread.yield();
		}
	}

	public final synchronized boolean isActive() {
		return active;
	}

	/* --- Condition interface implementation --- */

	@Override
	public final synchronized boolean isReady() {
		return cancelled;
	}

	@Override
	public final void run() {
		CacheNode pNode = takeNode();
		do {
			// pNode is head only when the list is exhausted.
			if (pNode == head) {
				break;
			}
			if (!isReady()) {
				try {
					long command = pNode.cache.getCommands(false).read();
					// A zero entry ends this cache's queue, and the next cache starts at slot 0.
					if (command == 0L) {
						pNode = takeNode();
						continue;
					}
					int op = (int) (command >> 32);
					int arg = (int) command;
					switch (op & 0xfffff000) {
					case 0x1000: // 0x1000: open resource stream
						input = loader.openStream(op, arg);
						break;
					case 0x2000: // 0x2000: close stream and commit loaded entries
						loader.close();
						input = null;
						pNode.cache.unpinAll();
						// Commit: the slots stored so far are unpinned and the queue is marked
						// here, so a later failure rewinds only to this point.
						savedPosition = position;
						stats.flush();
						break;
					case 0x4000: // 0x4000: skip blocks (length-prefixed reads)
						skipBlocks(arg);
						break;
					case 0x3000: // 0x3000: read individual data entries
						for (int k = 0; k < arg; k++) {
							// Cancel is checked before each entry, so a long batch stops between
							// decodes.
							if (isReady()) {
								throw new CancelException();
							}
							Object obj = loader.decodeRange(this, op, readBytes());
							// The op value is passed as the slot's size.
							pNode.store(position++, obj, op);
							stats.tick();
							Thread.yield();
						}
						break;
					case 0x7000: // 0x7000: decode several entries from one shared block
						byte data[] = readBytes();
						for (int index = 0; index < arg; index++) {
							Object obj1 = loader.decode(this, op, index, data);
							pNode.store(position++, obj1, op);
						}
						// One tick for the whole shared block, matching the single count
						// CommandQueue adds for a 0x7000 op.
						stats.tick();
						break;
					case 0x5000: // 0x5000: advance position
						// The arg slots are left untouched and keep whatever they already hold.
						position += arg;
						break;
					case 0x6000: // 0x6000: skip + advance
						skipBlocks(arg);
						position += arg;
						break;
					default:
						break;
					}
				} catch (CancelException e) {
					// Rollback closes the stream, frees pinned slots, rewinds the queue to its
					// mark, restores the slot position and drops uncommitted ticks; the next pass
					// then sees the cancel flag and exits below.
					loader.close();
					pNode.cache.releasePinned();
					position = savedPosition;
					stats.clearPending();
					System.gc();
				} catch (Throwable t) {
					// Same rollback after any other failure, but the loop then resumes from the
					// marked command, so the uncommitted commands run again; a nonzero loader size
					// is kept as errorCode.
					int code = loader.getSize();
					if (code != 0) {
						synchronized (this) {
							setErrorCode(code);
						}
					}
					loader.close();
					pNode.cache.releasePinned();
					position = savedPosition;
					stats.clearPending();
					System.gc();
				}
				Thread.yield();
				continue;
			}
			loader.close();
			pNode.cache.releasePinned();
			position = savedPosition;
			stats.clearPending();
			System.gc();
			// Drops every cache still queued, so a cancel abandons the whole list.
			head.next = head;
			break;
		} while (true);
		loader.close();
		// Clearing active under the lock releases cancel's wait, and the counters are reset for
		// the next start.
		synchronized (this) {
			setErrorCode(0);
			setActive(false);
			setCancelled(false);
			stats.reset();
		}
	}
}
