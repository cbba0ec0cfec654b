/*
 * Reads and writes a Ranking to one of three Globals.pageArray pages, serialized with StreamCodec.
 * A page that holds no bytes leaves the ranking unchanged and reports false.
 */
package jp.co.calvotor.puyotsu.ranking;

import jp.co.calvotor.puyotsu.locallibrary.serial.StreamCodec;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class SaveSlots {
    private static int slotIndex(final int slot) {
        // Slot 0 uses page 5, slot 1 uses page 6, and any other value, including negatives, uses
        // page 7.
        return (slot == 0) ? 5 : ((slot == 1) ? 6 : 7);
    }

    public static boolean loadSlot(final int slot, final Ranking ranking) {
        final byte[] raw = Globals.pageArray[slotIndex(slot)].encode();
        boolean loaded = false;
        if (raw != null && raw.length > 0) {
            StreamCodec.deserialize(ranking, raw);
            loaded = true;
        }
        return loaded;
    }

    public static void saveSlot(final int slot, final Ranking ranking) {
        final byte[] raw = new byte[StreamCodec.sizeOf(ranking)];
        if (StreamCodec.serialize(ranking, raw)) {
            Globals.pageArray[slotIndex(slot)].decode(raw);
        }
    }
}
