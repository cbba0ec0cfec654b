/*
 * Holds one stage result for a ScoreTracker: a stage type, points, a time, and a time bonus taken
 * from the tracker's bonusTable. A type of -1 marks the slot empty, and new and reset entries
 * start that way. read and write stream the four ints in the same order, so the two methods must
 * change together.
 */
package jp.co.calvotor.puyotsu.game.progress;

import java.io.IOException;
import jp.co.calvotor.puyotsu.locallibrary.serial.DataReader;
import jp.co.calvotor.puyotsu.locallibrary.serial.DataWriter;

public final class ScoreEntry implements jp.co.calvotor.puyotsu.locallibrary.serial.Streamable
{
  private int chainIndex;
  int type;
  private int points;
  private int time;
  final ScoreTracker owner;

  ScoreEntry(ScoreTracker owner)
  {
    this(owner, (byte)0);
  }

  private ScoreEntry(ScoreTracker owner, byte ignored)
  {
    this.owner = owner;
    this.reset();
  }

  protected final int getBonus()
  {
    int value = 0;
    for (int i = 0; i < ScoreTracker.bonusTable.length; i++) {
      // The first row whose limit is at least the time decides the bonus. For time 50, row 0 gives
      // -10 and is skipped, and row 1 gives 10*300+3500 = 6500. Any time above 140 matches no row
      // and yields 0.
      int count = ScoreTracker.bonusTable[i][0] - this.time;
      if (count >= 0) {
        value += ScoreTracker.bonusTable[i][1] * count;
        value += ScoreTracker.bonusTable[i][2];
        break;
      }
    }

    return value;
  }

  protected final void set(int index, int type, int points, int time)
  {
    this.chainIndex = index;
    this.type = type;
    this.points = points;
    // The time is stored divided by 30 with integer division, so 1500 becomes 50 and 29 becomes 0.
    this.time = time / 30;
  }

  @Override
  public final void read(DataReader reader)
  throws IOException
  {
    this.chainIndex = reader.readInt();
    this.type = reader.readInt();
    this.points = reader.readInt();
    this.time = reader.readInt();
  }

  @Override
  public final void write(DataWriter writer)
  throws IOException
  {
    writer.writeInt(this.chainIndex);
    writer.writeInt(this.type);
    writer.writeInt(this.points);
    writer.writeInt(this.time);
  }

  protected final int getTotal()
  {
    return this.points + this.getBonus();
  }

  protected final int getPoints()
  {
    return this.points;
  }

  protected final int getTime()
  {
    return this.time;
  }

  protected final int getType()
  {
    return this.type;
  }

  protected final void reset()
  {
    this.chainIndex = 0;
    this.type = -1;
    this.points = 0;
    this.time = 0;
  }

  protected final boolean isEmpty()
  {
    return this.type == -1;
  }
}
