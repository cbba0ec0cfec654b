/*
 * Keeps a presence flag for each slot beside a store that subclasses define, so clearing touches
 * only slots that were set. Every write goes through setEntry, which updates the flag before
 * calling store. clearAll and removeAt write null only where the flag is on, and copyFrom fills a
 * run of slots from a ResourceCache.
 */
package jp.co.calvotor.puyotsu.locallibrary.render;

import jp.co.calvotor.puyotsu.util.math.Random;
import jp.co.calvotor.puyotsu.loader.ResourceCache;

public abstract class SlotTable {
   private final int size;
   private final byte[] bits;

   SlotTable(int size) {
      this.size = size;
      // Rounds up to whole bytes: 9 slots need (9 + 7) / 8 = 2 bytes.
      bits = new byte[(size + 7) / 8];
   }

   private void setEntry(int index, Object obj) {
      final boolean isAssigned = obj != null;
      if (isAssigned) {
         Random.set(bits, index);
      } else {
         Random.clear(bits, index);
      }
      store(index, obj);
   }

   private boolean isFlagSet(int index) {
      return Random.isSet(bits, index);
   }

   public final void clearAll() {
      for (int i = size - 1; i >= 0; --i) {
         if (isFlagSet(i)) {
            setEntry(i, null);
         }
      }
   }

   public final void removeAt(int index) {
      if (isFlagSet(index)) {
         setEntry(index, null);
      }
   }

   protected abstract void store(int index, Object obj);

   public final void copyFrom(int destIndex, ResourceCache cache,
         int srcIndex, int count) {
      int i = destIndex;
      int j = srcIndex;
      // Runs count times, and a count of 0 copies nothing. A null cache entry is skipped, leaving
      // that destination slot as it was rather than clearing it.
      for (--count; count >= 0; --count) {
         Object val = cache.get(j);
         if (val != null) {
            setEntry(i, val);
         }
         j++;
         i++;
      }
   }
}
