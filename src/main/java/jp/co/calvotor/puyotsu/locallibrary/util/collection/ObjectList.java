package jp.co.calvotor.puyotsu.locallibrary.util.collection;

import java.util.ArrayList;

/**
 * A list walked with beginIteration, next and endIteration. Adds and removes made while an
 * iteration is open are queued and applied by flushPending (or refresh); otherwise they apply at
 * once. The capacity is only the starting size: the list grows past it.
 */
public final class ObjectList {
    private final ArrayList<Object> items;
    private final ArrayList<Object> pending = new ArrayList<Object>();
    private final ArrayList<Boolean> pendingAdds = new ArrayList<Boolean>();
    // Cursors of the iterations that an inner iteration interrupted.
    private final ArrayList<Integer> outerCursors = new ArrayList<Integer>();
    private int cursor;
    private int depth;

    public ObjectList(int capacity) {
        items = new ArrayList<Object>(capacity);
    }

    public void add(Object o) {
        if (depth > 0) {
            pending.add(o);
            pendingAdds.add(Boolean.TRUE);
        } else {
            items.add(o);
        }
    }

    public void remove(Object o) {
        if (depth > 0) {
            pending.add(o);
            pendingAdds.add(Boolean.FALSE);
        } else {
            items.remove(o);
        }
    }

    public void clear() {
        items.clear();
        pending.clear();
        pendingAdds.clear();
    }

    /** Applies the adds and removes queued during iterations, in the order they were made. */
    public void flushPending() {
        for (int i = 0; i < pending.size(); i++) {
            if (pendingAdds.get(i)) {
                items.add(pending.get(i));
            } else {
                items.remove(pending.get(i));
            }
        }
        pending.clear();
        pendingAdds.clear();
    }

    public void refresh() {
        flushPending();
    }

    public void beginIteration() {
        if (depth > 0) {
            outerCursors.add(cursor);
        }
        depth++;
        cursor = 0;
    }

    /** @return the next object, or null at the end */
    public Object next() {
        return cursor < items.size() ? items.get(cursor++) : null;
    }

    public void endIteration() {
        depth--;
        if (depth > 0) {
            cursor = outerCursors.remove(outerCursors.size() - 1);
        }
    }
}
