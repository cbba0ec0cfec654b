/*
 * Saves and restores ScoreTracker data in Globals.pageArray, where encode returns a page's stored
 * bytes and decode stores new ones. An instance keeps one value for each of three slots. loadAll
 * fills each slot with the tracker's last type, or with -1 when that slot has no data.
 */
package jp.co.calvotor.puyotsu.ranking;

import jp.co.calvotor.puyotsu.game.progress.ScoreTracker;
import jp.co.calvotor.puyotsu.locallibrary.serial.StreamCodec;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class ContinueSlots {
    public static boolean loadContinue(final int slot, final ScoreTracker tracker) {
        // Slots map to pages 2 to 4, so slot 1 reads page 3.
        final byte[] raw = Globals.pageArray[slot + 2].encode();
        boolean loaded = false;
        if (raw != null && raw.length > 0) {
            StreamCodec.deserialize(tracker, raw);
            tracker.updateIndex(true);
            loaded = true;
        }
        return loaded;
    }

    public static void saveContinue(final int slot, final ScoreTracker tracker) {
        final byte[] raw = new byte[StreamCodec.sizeOf(tracker)];
        // The buffer is sized exactly by sizeOf, and the page is replaced only when serialize
        // succeeds.
        if (StreamCodec.serialize(tracker, raw)) {
            Globals.pageArray[slot + 2].decode(raw);
        }
    }

    private int[] slots = new int[3];

    public ContinueSlots() {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = -1;
        }
    }

    public final int getSlot(final int index) {
        return slots[index];
    }

    /**
     * One tracker is reused for every slot. A slot with no data still yields -1 rather than the
     * previous slot's type, because the ternary checks the load result.
     */
    public final void loadAll() {
        final ScoreTracker tracker = new ScoreTracker();
        for (int i = 0; i < slots.length; i++) {
            slots[i] = loadContinue(i, tracker) ? tracker.getLastType() : -1;
        }
    }
}
