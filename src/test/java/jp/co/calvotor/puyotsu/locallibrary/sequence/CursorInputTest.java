/*
 * Tests the menu cursor and touch key areas against a ScreenHost proxy. Each int method of the
 * proxy returns the value stored under its name in keys, or 0. frame() sets exactly one getter's
 * mask, clears InputState and steps the menu once, returning what step() returns.
 */
package jp.co.calvotor.puyotsu.locallibrary.sequence;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import jp.co.calvotor.puyotsu.app.ScreenHost;
import jp.co.calvotor.puyotsu.locallibrary.input.InputState;
import jp.co.calvotor.puyotsu.locallibrary.input.SharedCache;
import org.junit.Test;

public class CursorInputTest {
    private final Map<String, Integer> keys = new HashMap<String, Integer>();
    private final ScreenHost host = (ScreenHost) Proxy.newProxyInstance(ScreenHost.class.getClassLoader(),
            new Class<?>[] { ScreenHost.class }, (proxy, method, args) -> {
                // Methods that return int get the stored mask or 0; all others get null.
                Integer v = keys.get(method.getName());
                return method.getReturnType() == int.class ? Integer.valueOf(v == null ? 0 : v) : null;
            });
    private final InputState input = new InputState(host);

    /** One frame: the host's key state is taken, then the menu cursor steps. */
    private int frame(ChainSequencer menu, String getter, int mask) {
        keys.clear();
        keys.put(getter, mask);
        input.clear();
        return menu.step(false);
    }

    @Test
    public void keysAndTouchKeysMoveTheCursorAndChoose() {
        // The cursor starts at index 0.
        ChainSequencer menu = new ChainSequencer(3, 0, 1, new SingleStepCursor(input));
        // A repeated 0x8000 moves the cursor down one entry; two frames of a held 0x1000 direction
        // then leave it at 2.
        frame(menu, "getRepeatedKeys", 0x8000);
        assertEquals(1, menu.getIndex());
        frame(menu, "getHeldDirections", 0x1000);
        frame(menu, "getHeldDirections", 0x1000);
        assertEquals(2, menu.getIndex());
        // held keys alone neither move nor choose
        assertEquals(0, frame(menu, "getCurrentKeys", 0x8000 | 0x10000));
        // Releasing 0x10000 returns the index 2. The next frame, with no key, returns 65539
        // (0x10000 + 3) while the index stays at 2.
        assertEquals(2, frame(menu, "getReleasedDirections", 0x10000));
        assertEquals(65539, frame(menu, "getCurrentKeys", 0));
        assertEquals(2, menu.getIndex());
    }

    @Test
    public void keyAreasGiveTheirBitsWhereTouched() {
        SharedCache areas = new SharedCache(host);
        // The two 40x40 areas overlap where x is 30 to 39, so (35, 120) gets both bits: 0x2000 |
        // 0x10000 = 0x12000. (0, 139) lies on the first area's last row, and x = 70 is just past
        // the second area.
        areas.addKeyArea(0, 100, 40, 40, 0x2000);
        areas.addKeyArea(30, 100, 40, 40, 0x10000);
        assertEquals(0x2000, areas.cellAt(0, 139));
        assertEquals(0x12000, areas.cellAt(35, 120));
        assertEquals(0, areas.cellAt(70, 120));
        // the touch areas' clear() leaves the pad's until it registers its areas anew
        areas.clear();
        assertEquals(0x12000, areas.cellAt(35, 120));
        // The first addKeyArea after clear() drops the old areas, so only the new 0x4000 area
        // answers.
        areas.addKeyArea(200, 0, 10, 10, 0x4000);
        assertEquals(0, areas.cellAt(35, 120));
        assertEquals(0x4000, areas.cellAt(205, 5));
    }
}
