/*
 * Checks that EntityList defers changes made while it ticks. Each Item logs its ticks and draws by
 * name and can run a hook inside its advance. The hook on a removes b and adds c in the middle of
 * a tick. b still ticks and is still contained until draw applies the change; then a and c draw.
 * The list starts with capacity 1 yet holds two items, so it must grow.
 */
package jp.co.calvotor.puyotsu.locallibrary.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import jp.co.calvotor.puyotsu.locallibrary.animation.AnimationBase;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import org.junit.Test;

public class EntityListTest {
    /**
     * All items append to this one log, so its order is the call order.
     */
    private final List<String> log = new ArrayList<String>();

    private class Item extends AnimationBase {
        final String name;
        Runnable onAdvance;

        Item(String name) {
            this.name = name;
        }

        @Override
        protected void draw(Canvas canvas, int pixelX, int pixelY) {
            log.add("draw " + name);
        }

        @Override
        protected void advance() {
            log.add("tick " + name);
            // Only item a is given a hook.
            if (onAdvance != null) {
                onAdvance.run();
            }
        }
    }

    @Test
    public void changesDuringTickWaitForDrawAndTheListGrowsPastItsCapacity() {
        // Capacity 1 with two items added below forces the list to grow.
        final EntityList list = new EntityList(1);
        final Item a = new Item("a");
        final Item b = new Item("b");
        final Item c = new Item("c");
        list.add(a);
        list.add(b);
        // Outside an iteration an add is seen at once.
        assertTrue(list.contains(b));

        a.onAdvance = new Runnable() {
            public void run() {
                // A nested walk (contains) must not end the outer one.
                assertTrue(list.contains(b));
                list.remove(b);
                list.add(c);
            }
        };
        list.tick();
        // b ticks in the same pass although a has already removed it, because the removal is still
        // pending.
        assertEquals("[tick a, tick b]", log.toString());
        // Still pending: EntityList applies them only when it draws.
        assertTrue(list.contains(b));
        assertFalse(list.contains(c));

        log.clear();
        // Item.draw ignores its canvas, so null is enough here.
        list.draw(null);
        assertEquals("[draw a, draw c]", log.toString());
    }
}
