/*
 * Keeps a five-place table of score and count pairs in descending score order, starting from
 * built-in values. addScore places a new result and shifts the lower rows down. getScore caps the
 * value it reports, and the whole table streams as its entries in rank order.
 */
package jp.co.calvotor.puyotsu.ranking;

import java.io.IOException;

import jp.co.calvotor.puyotsu.locallibrary.serial.DataReader;
import jp.co.calvotor.puyotsu.locallibrary.serial.DataWriter;
import jp.co.calvotor.puyotsu.locallibrary.serial.Streamable;

public final class Ranking implements Streamable {
    private static final int[] SCORES = new int[] { 18594, 16976, 12382, 9260, 6650 };
    private static final int[] COUNTS = new int[] { 416, 348, 204, 137, 152 };

    private RankEntry[] entries = new RankEntry[5];

    public Ranking() {
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new RankEntry(this, SCORES[i], COUNTS[i]);
        }
    }

    public final int getScore(final int index) {
        final int score = entries[index].score;
        // Caps only the returned value: a stored 123456789 reads as 99999999 while the entry keeps
        // its value.
        return (score > 99999999) ? 99999999 : score;
    }

    /**
     * Example with the starting table: addScore(13000, c) passes 18594 and 16976 and stops at
     * 12382 because it is lower. It copies row 3 to row 4 and row 2 to row 3, writes 13000 at row
     * 2, returns 2 and drops 6650. An equal score goes below the existing one because the test is
     * strict. Only fields are copied, so the same RankEntry objects stay in the array.
     */
    public final int addScore(final int score, final int count) {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].score < score) {
                for (int j = entries.length - 1; j > i; j--) {
                    final RankEntry src = entries[j - 1];
                    entries[j].score = src.score;
                    entries[j].count = src.count;
                }
                final RankEntry dst = entries[i];
                dst.score = score;
                dst.count = count;
                return i;
            }
        }

        // A result of 5 means the score beat no entry and the table is unchanged.
        return entries.length;
    }

    @Override
    public final void read(final DataReader reader) throws IOException {
        reader.readObjects(entries);
    }

    @Override
    public final void write(final DataWriter writer) throws IOException {
        writer.writeObjects(entries);
    }

    public final int getCount(final int index) {
        return entries[index].count;
    }
}
