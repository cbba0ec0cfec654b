/*
 * Checks that an ObjectTable from a SlotBank removes and clears only the object slots it filled
 * itself. The cache gets values at indices 0, 7, 8 and 9 through its private store method, called
 * by reflection, and copyFrom copies all ten slots into the bank. A value written straight into
 * slot 3 must survive both calls.
 */
package jp.co.calvotor.puyotsu.locallibrary.render;

import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Method;

import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.resource.Listener;
import org.junit.Test;

public class SlotTableTest {
    @Test
    public void removeAndClearTouchOnlyTheSlotsTheTableAssigned() throws Exception {
        SlotBank bank = new SlotBank(0, 0, 10);
        ObjectTable table = bank.newObjectTable();
        ResourceCache cache = new ResourceCache(new Listener() {
            public void accept(Object result) {
            }
        }, 10, 4);
        Method store = ResourceCache.class.getDeclaredMethod("store", int.class, Object.class, int.class, boolean.class);
        store.setAccessible(true);
        for (int i : new int[] {0, 7, 8, 9}) {
            store.invoke(cache, i, "r" + i, 0, false);
        }
        table.copyFrom(0, cache, 0, 10);
        // Written around the table, so its bit stays clear.
        bank.getObjects()[3] = "own";

        // Only slot 8 empties here; clearAll() then empties slots 0, 7 and 9 but keeps "own" in
        // slot 3.
        table.removeAt(8);
        assertArrayEquals(new Object[] {"r0", null, null, "own", null, null, null, "r7", null, "r9"}, bank.getObjects());
        table.clearAll();
        assertArrayEquals(new Object[] {null, null, null, "own", null, null, null, null, null, null}, bank.getObjects());
    }
}
