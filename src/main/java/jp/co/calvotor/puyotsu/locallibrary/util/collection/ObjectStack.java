package jp.co.calvotor.puyotsu.locallibrary.util.collection;

import java.util.ArrayList;

/** A stack whose entries can also be read by index, 0 being the bottom. */
public final class ObjectStack {
    private final ArrayList<Object> items = new ArrayList<Object>();

    public void push(Object o) {
        items.add(o);
    }

    public Object pop() {
        return items.remove(items.size() - 1);
    }

    public Object peek() {
        return items.get(items.size() - 1);
    }

    public Object get(int i) {
        return items.get(i);
    }

    public int size() {
        return items.size();
    }
}
