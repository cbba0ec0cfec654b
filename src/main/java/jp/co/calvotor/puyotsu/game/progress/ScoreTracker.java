/*
 * Keeps a player's progress across a run. It holds a 36-slot table of ScoreEntry results, a
 * running score (current) that climbs through level thresholds, a total/pieces pair for an
 * average, and a separate counter. TurnState drives it: record stores a result in the slot at
 * index, updateIndex moves index to the first empty slot, and advanceLevel adds that slot's total
 * plus a level bonus to current. Level rules come from the static thresholds and multipliers
 * together with RankTable. The stage index lives in player 0's status and travels through the
 * stream with the other fields.
 */
package jp.co.calvotor.puyotsu.game.progress;

import java.io.IOException;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.locallibrary.serial.DataReader;
import jp.co.calvotor.puyotsu.locallibrary.serial.DataWriter;
import jp.co.calvotor.puyotsu.tables.rank.RankTable;

public final class ScoreTracker implements jp.co.calvotor.puyotsu.locallibrary.serial.Streamable
{
  /**
   * Rows of {time limit, bonus per unit under the limit, base bonus}, which ScoreEntry.getBonus
   * scans in order.
   */
  static final int[][] bonusTable;

  /**
   * The score at which each level 0..6 begins; level 6 holds -1, which advanceLevel never treats
   * as reached.
   */
  private static final int[] thresholds;

  /**
   * Bonus per not-yet-cleared stage of a level, which advanceLevel adds on a pass.
   */
  private static final int[] multipliers;

  /**
   * Sum of the points passed to record and add; getAverage divides it by pieces.
   */
  protected int total;

  protected int pieces;

  /**
   * Running level score. addPoints keeps it below the threshold of the given level, and
   * advanceLevel caps it below the next level's threshold for levels 1 to 4.
   */
  protected int current;

  protected ScoreEntry[] entries;

  /**
   * The slot that record writes and the getCurrent methods read; it is not part of the stream.
   */
  private int index;

  private boolean finished;

  /**
   * Raised once per TurnState.update with flag false and cleared at start; it is streamed, but
   * reset leaves it alone.
   */
  private int counter;

  public ScoreTracker()
  {
    super();

    // Every slot starts empty (type -1) because ScoreEntry's constructor resets it.
    this.entries = new ScoreEntry[36];

    for (int curVal1 = 0; curVal1 < this.entries.length; curVal1++) {
      this.entries[curVal1] = new ScoreEntry(this);
    }
  }

  public static int getGlobalIndex()
  {
    return Globals.playerArray[0].status.getStageIndex();
  }

  public static int getThreshold(int depth)
  {
    return thresholds[depth];
  }

  private void accumulate(int value, int count)
  {
    this.total += value;
    this.pieces += count;
  }

  /**
   * Reads turnState, not this tracker: true for target 36, or for target 37 with count 6.
   */
  public static boolean isSpecialMode()
  {
    boolean value;
    int curVal1 = Globals.turnState.getTarget();
    int curVal2 = Globals.turnState.getCount();
    if (((curVal1 == 36) || ((curVal1 == 37) && (curVal2 == 6))))
      value = true;
    else
      value = false;

    return value;
  }

  public final void reset()
  {
    for (int curVal1 = 0; curVal1 < this.entries.length; curVal1++) {
      this.entries[curVal1].reset();
    }

    this.total = 0;
    this.pieces = 0;
    this.current = 0;
    this.index = 0;
    this.finished = false;
  }

  public final void add(int total, int count)
  {
    this.accumulate(total, count);
  }

  public final void record(int value1, int value2, int value3, int value4)
  {
    // This is computed before the slot is overwritten, so it is true only the first time type 36
    // is recorded; any other type clears it.
    this.finished = ((value1 == 36) && (!this.containsType(value1)));

    // index does not move here; updateIndex moves it to the next free slot.
    this.entries[this.index].set(this.index, value1, value2, value3);

    // value2 goes to total and value4 to pieces, and getAverage divides the two.
    this.accumulate(value2, value4);
  }

  @Override
  public final void read(DataReader reader)
  throws IOException
  {
    // Reads must follow the exact order that write emits: total, pieces, counter, stage index,
    // then all entries. current, index and finished are not in the stream.
    this.total = reader.readInt();
    this.pieces = reader.readInt();
    this.counter = reader.readInt();
    int curVal1 = reader.readInt();
    Globals.playerArray[0].status.setStageIndex(curVal1);
    reader.readObjects(this.entries);
  }

  @Override
  public final void write(DataWriter writer)
  throws IOException
  {
    writer.writeInt(this.total);
    writer.writeInt(this.pieces);
    writer.writeInt(this.counter);
    writer.writeInt(getGlobalIndex());
    writer.writeObjects(this.entries);
  }

  public final void updateIndex(boolean flag)
  {
    // Picks the first empty slot. When every slot is full, flag true wraps index to 0 and flag
    // false leaves it unchanged.
    for (int curVal1 = 0; curVal1 < this.entries.length; curVal1++) if (this.entries[curVal1].isEmpty())
    {
      this.index = curVal1;

      return;
    }

    if (flag)
    {
      this.index = 0;
    }
  }

  public final boolean advanceLevel(int level)
  {
    boolean value;
    // Only levels 1..6 are scored; anything else returns false and leaves current untouched.
    if ((level <= 0) || (6 < level))
    {
      value = false;
    }
    else {

      // The current slot's points plus time bonus join the running score. For example, current
      // 10000 plus an entry total of 6500 gives 16500, which reaches level 1's 15000.
      int curVal1 = this.current + this.entries[this.index].getTotal();
      int curVal2 = thresholds[level];
      // The -1 threshold of level 6 can never be met, so at that level the score only accumulates.
      if ((curVal1 >= curVal2) && (curVal2 >= 0))
      {
        // The bonus is the number of the level's stages not yet cleared, floored at 0, times the
        // multiplier. With 2 stages left at level 1 this adds 2000, so 16500 becomes 18500.
        int curVal3 = RankTable.sizes[level] - this.countType(level);
        int curVal4;
        if (curVal3 < 0)
        {
          curVal4 = 0;
        }
        else {
          curVal4 = curVal3;
        }
        curVal4 *= multipliers[level];
        curVal1 += curVal4;
        // Level 5 keeps the full sum. Lower levels are capped one point below the next threshold,
        // so 50000 at level 1 becomes 44999.
        if (level == 5) {
          this.current = curVal1;
        }
        else
        {
          int curVal5 = thresholds[(level + 1)];
          if (curVal5 <= curVal1)
            curVal1 = curVal5 - 1;

          this.current = curVal1;
        }

        value = true;
      }
      else {
        // A miss still keeps the added entry total.
        this.current = curVal1;

        value = false;
      }

    }

    return value;
  }

  public final boolean isFinished()
  {
    return this.finished;
  }

  public final int getRemaining(int depth)
  {
    int value;
    // Only levels 1..5 have a target; any other depth, including 6, gives -1.
    if ((depth <= 0) || (5 < depth))
    {
      value = -1;
    }
    else
      value = thresholds[depth] - this.current;

    return value;
  }

  public final void addPoints(int position, int value)
  {
    // The score is capped one point below thresholds[position], so points added here never reach
    // that threshold. For example, position 1, current 14000 and value 3000 give 14999.
    int curVal1 = this.current + value;
    int curVal2 = thresholds[position];
    if (curVal1 < curVal2)
      this.current = curVal1;
    else
      this.current = (curVal2 -1);
  }

  public final int getAverage()
  {
    int curVal1;
    // Uses integer division, and returns 0 rather than dividing by zero when no pieces have been
    // counted.
    if (this.pieces == 0)
    {
      curVal1=0;
    }
    else {

      curVal1 = this.total / this.pieces;

    }

    return curVal1;
  }

  public final void setIndex(int index)
  {
    this.index = index;
  }

  public final int getCurrentTime()
  {
    return this.entries[this.index].getTime();
  }

  public final boolean containsType(int type)
  {
	// Scans every slot, including empty ones, whose type is -1.
	boolean flag = false;
    for (int curVal1 = 0; curVal1 < this.entries.length; curVal1++)
    {
      if (this.entries[curVal1].type == type)
      {
        flag = true;
        break;
      }
    }

    return flag;
  }

  /**
   * Points still missing to the band of the target's rank; -1 when its rank has no band.
   */
  public final int getBonusFor(int target)
  {
    return this.getRemaining(RankTable.values[target]);
  }

  /**
   * 1 once every stage of the rank is cleared, else 0.
   */
  public final int getClearState(int level)
  {
    return this.countType(level) < RankTable.sizes[level] ? 0 : 1;
  }

  public final int getCurrentBonus()
  {
    return this.entries[this.index].getBonus();
  }

  public final int countType(int type)
  {
    int count = 0;
    int curVal1 = 0;
    // Walks from slot 0 and stops at the first empty slot or the first entry whose rank exceeds
    // type, so slots after that point are never counted.
    for (; curVal1 < this.entries.length; curVal1++)
    {
      int curVal2 = this.entries[curVal1].getType();

      if (curVal2 == -1) break;
      int curVal3 = RankTable.values[curVal2];

      if (type < curVal3) break;
      if (curVal3 == type)
      {
        count++;
      }
    }

    return count;
  }

  public final int getCurrentCount()
  {
    return this.entries[this.index].getPoints();
  }

  public final int getEntryValue(int slot)
  {
    return this.entries[slot].getTotal();
  }

  public final int getScore()
  {
    return this.current;
  }

  public final int getEntryTime(int index)
  {
    return this.entries[index].getTime();
  }

  public final int getIndex()
  {
    return this.index;
  }

  public final int getEntryType(int index)
  {
    return this.entries[index].getType();
  }

  public final int getLastType()
  {
	int value = -1;
    // Scans from the end, so the highest filled slot wins; the result is -1 when all slots are
    // empty.
    for (int curVal1 = this.entries.length - 1; curVal1 >= 0; curVal1--)
    {
      int curVal2 = this.entries[curVal1].getType();
      if (curVal2 != -1)
      {
        value = curVal2;

        break;
      }
    }

    return value;
  }

  public final void increment()
  {
    this.counter += 1;
  }

  public final int getCounter()
  {
    return this.counter;
  }

  public final void resetCounter()
  {
    this.counter = 0;
  }

  /**
   * Builds the tables once at class load. The bonusTable limits rise row by row, so getBonus uses
   * the smallest limit the time still meets.
   */
  static
  {
    int[][] curVar2 = new int[5][];

    int[] curVar1 = new int[3];
    curVar1[0] = 40;
    curVar1[1] = 500;
    curVar1[2] = 9500;
    curVar2[0] = curVar1;

    curVar1 = new int[3];
    curVar1[0] = 60;
    curVar1[1] = 300;
    curVar1[2] = 3500;
    curVar2[1] = curVar1;

    curVar1 = new int[]
    { 90, 100, 500 };
    curVar2[2] = curVar1;

    curVar1 = new int[]
    { 140, 10, 0 };
    curVar2[3] = curVar1;

    curVar1 = new int[]{ 0, 0, 0 };
    curVar2[4] = curVar1;

    bonusTable = curVar2;

    curVar1 = new int[]
    { 0, 15000, 45000, 80000, 120000, 150000, -1 };

    thresholds = curVar1;

    curVar1 = new int[]{0,1000,2000,3000,4000,10000,0};

    multipliers = curVar1;
  }
}
