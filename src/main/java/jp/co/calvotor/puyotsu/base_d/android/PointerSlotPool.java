/*
 * At construction, builds exactly three PointerSlot objects, each referring back to this pool; the
 * slot array and the static palette table stay private.
 */
package jp.co.calvotor.puyotsu.base_d.android;

public final class PointerSlotPool {
    private PointerSlot[] slots;
    private static final int[] palette;

    static {
        palette = new int[] { -65536, -256, -16711936, -16711681, -16776961 };
    }

    public PointerSlotPool() {
        this.slots = null;
        this.slots = new PointerSlot[3];
        int i = 0;
        while (i < this.slots.length) {
            this.slots[i] = new PointerSlot(this);
            ++i;
        }
    }
}
