/*
 * Holds decoded objects in numbered slots, together with the CommandQueue that fills them.
 * StreamLoader stores entries pinned. unpinAll commits them and marks the queue, while
 * releasePinned frees the uncommitted ones and rewinds the queue to that mark. A failed or
 * cancelled load therefore leaves only committed slots, and every object removed from a slot goes
 * to the releaser first.
 */
package jp.co.calvotor.puyotsu.loader;

import jp.co.calvotor.puyotsu.resource.Listener;

public final class ResourceCache {
	private final Listener releaser;
	private final int slotCount;
	private Object[] objects;
	private int[] sizes;
	private boolean[] pinned;
	private CommandQueue commands;

	public ResourceCache(Listener releaser, int slotCount, int capacity) {
		this.releaser = releaser;
		this.slotCount = slotCount;
		objects = new Object[slotCount];
		sizes = new int[slotCount];
		pinned = new boolean[slotCount];
		commands = new CommandQueue(capacity);
	}

	/* --- Slot management methods --- */

	private void releaseSlot(int i) {
		if (objects[i] != null) {
			releaser.accept(objects[i]);
		}
		objects[i] = null;
		sizes[i] = 0;
		pinned[i] = false;
	}

	final void releasePinned() {
		// Only slots stored since the last unpinAll are pinned, so committed entries survive.
		for (int i = slotCount - 1; i >= 0; i--) {
			if (pinned[i]) {
				releaseSlot(i);
			}
		}
		commands.restore();
	}

	/* --- Public API: Clear --- */

	public final void clearSlot(int i) {
		store(i, null, 0, false);
	}

	/* --- Store --- */

	final void store(int i, Object obj, int size, boolean flag) {
		// The previous occupant is released before being overwritten; clearSlot uses this with
		// null to free a slot.
		if (objects[i] != null) {
			releaser.accept(objects[i]);
		}
		if (obj != null) {
			objects[i] = obj;
			sizes[i] = size;
			pinned[i] = flag;
		} else {
			objects[i] = null;
			sizes[i] = size;
			pinned[i] = flag;
		}
	}

	/* --- Cache management: Clear --- */

	public final void clear(boolean flag) {
		for (int i = slotCount - 1; i >= 0; i--) {
			releaseSlot(i);
		}
		// flag true keeps the command queue; false also empties it.
		if (!flag) {
			commands.reset();
		}
	}

	/* --- Accessors --- */

	public final Object get(int i) {
		return objects[i];
	}

	public final CommandQueue getCommands(boolean flag) {
		if (flag) {
			commands.reset();
		}
		return commands;
	}

	/* --- Unpin all --- */

	final void unpinAll() {
		for (int i = slotCount - 1; i >= 0; i--) {
			pinned[i] = false;
		}
		commands.mark();
	}

	/* --- Utility --- */

	public final boolean hasCommands() {
		// True when the pushed commands would produce at least one tick.
		return commands.getDataCount() > 0;
	}
}
