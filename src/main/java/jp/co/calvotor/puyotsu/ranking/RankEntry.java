/*
 * Holds one ranking row, a score and a count, tied to the Ranking that created it. It streams as
 * two ints, score then count, and the owner reference is not written, so read must keep the same
 * order as write.
 */
package jp.co.calvotor.puyotsu.ranking;

import java.io.IOException;

import jp.co.calvotor.puyotsu.locallibrary.serial.DataReader;
import jp.co.calvotor.puyotsu.locallibrary.serial.DataWriter;
import jp.co.calvotor.puyotsu.locallibrary.serial.Streamable;

final class RankEntry implements Streamable {
    final Ranking owner;
    int score;
    int count;

    RankEntry(final Ranking owner, final int score, final int count) {
        this(owner, score, count, (byte) 0);
    }

    private RankEntry(final Ranking owner, final int score, final int count, final byte dummy) {
        this.owner = owner;
        this.score = score;
        this.count = count;
    }

    @Override
    public final void read(final DataReader reader) throws IOException {
        score = reader.readInt();
        count = reader.readInt();
    }

    @Override
    public final void write(final DataWriter writer) throws IOException {
        writer.writeInt(score);
        writer.writeInt(count);
    }
}
