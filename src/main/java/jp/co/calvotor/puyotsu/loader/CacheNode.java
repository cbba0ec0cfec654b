/*
 * Links a ResourceCache into StreamLoader's circular queue; store pins entries until they are
 * committed.
 */
package jp.co.calvotor.puyotsu.loader;

final class CacheNode {

	CacheNode next;
	ResourceCache cache;

	final void store(int slot, Object obj, int size) {
		cache.store(slot, obj, size, true);
	}

}
