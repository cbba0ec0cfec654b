/*
 * Tracks one play session for player 0 and ties the player's status to the ScoreTracker through a
 * mode (type), a target stage, a level counter (count) and a battle choice. start sets up the play
 * range and resets the tracker counter, and outside mode 2 it also resets the tracker. commit
 * records a finished stage, and tryAdvance tests the level threshold and moves count up. update
 * pushes scores between the player and the tracker and into the ranking row of the mode.
 * computeValue, getDisplayCode and getSpecialMode derive codes from mode, target and level using
 * ComboTable and RankTable.
 */
package jp.co.calvotor.puyotsu.game.progress;

import jp.co.calvotor.puyotsu.board.GameContext;
import jp.co.calvotor.puyotsu.board.StageConfig;
import jp.co.calvotor.puyotsu.tables.TimingTable;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.flags.GameFlags;
import jp.co.calvotor.puyotsu.tables.combo.ComboTable;
import jp.co.calvotor.puyotsu.tables.rank.RankTable;
import jp.co.calvotor.puyotsu.ranking.SaveSlots;

public final class TurnState
{
  /** True while a recorded match plays back; the CPU then never plays defence. */
  public boolean replay;
  /**
   * The mode given to start; it also indexes rankingRows and the save slot.
   */
  private int type;
  private int value;
  /**
   * The level passed to ScoreTracker.advanceLevel; it starts at 1 and only advance raises it.
   */
  private int count;
  /**
   * The raw choice from battleController, which getResult maps to a result.
   */
  private int state;
  private int previousCount;
  private int target;
  private int level;

  private void advance(boolean flag)
  {
    // Saving count before the step lets isChanged tell whether this call stepped it, and
    // advance(false) makes isChanged false.
    this.previousCount = this.count;

    if (flag)
    {
      this.count += 1;
    }
  }

  private static boolean isBonusPiece(int target)
  {
    boolean value = false;

    // 19, 25, 30, 33
    if (target == 19 || target == 25 || target == 30 || target == 33) {
    	value = true;
    }

    return value;
  }

  public final void resetState()
  {
    this.state = 0;
  }

  public final void start(int mode)
  {
    this.type = mode;

    GameContext curVar3;
    StageConfig curVar4;
    curVar3 = Globals.gameContext;
    curVar4 = TimingTable.rangeTable;
    // Copies the range geometry from the timing table and rewinds position and phase.
    curVar3.range.offset = curVar4.offset;
    curVar3.range.height = curVar4.height;
    curVar3.range.width = curVar4.width;
    curVar3.range.shift = curVar4.shift;
    curVar3.range.position = 0;
    curVar3.range.phase = 0;

    // Both start at 1, so isChanged is false and level 1 is the first level tested.
    this.previousCount = 1;
    this.count = this.previousCount;

    Globals.playerArray[0].status.setPlaying(true);

    Globals.scoreTracker.resetCounter();

    // Mode 2 keeps the tracker's slots and scores across starts, while the counter is cleared in
    // every mode.
    if (this.type != 2)
    {
      Globals.scoreTracker.reset();
    }

    if (this.type == 0)
    {
      this.setTarget(1);
    }
  }

  public final void update(boolean flag)
  {
    // flag false folds the player's score into the tracker, capped below the threshold of level
    // count. flag true copies the tracker's score back to the player instead.
    if (!flag)
    {
      int curVal1 = this.count;
      int curVal2 = Globals.playerArray[0].status.getScore();
      Globals.scoreTracker.addPoints(curVal1,curVal2);
    }
    else
    {
      int curVal1 = Globals.scoreTracker.getScore();

      Globals.playerArray[0].status.setScore(curVal1);
    }

    int curVal1 = Globals.playerArray[0].status.getRankScore();
    int curVal2 = Globals.playerArray[0].status.getRankTime();
    // The ranking row is saved only when addScore returns less than 5.
    if(Globals.rankingRows[this.type].addScore(curVal1, curVal2) < 5)
    {
      SaveSlots curVar1 = Globals.saveSlots;
      int slotID = this.type;
      curVar1.saveSlot(slotID,Globals.rankingRows[this.type]);
    }

    // Ends a play: stops the player, bumps the tracker counter and aligns previousCount so
    // isChanged turns false.
    if (!flag)
    {
      Globals.playerArray[0].status.setPlaying(false);

      Globals.scoreTracker.increment();

      this.advance(false);
    }
  }

  public final int getType()
  {
	return this.type;
  }

  public final void setTarget(int num)
  {
    this.target = num;

    // In mode 2 the tracker slot follows the target, so target 1 selects slot 0.
    if (this.type == 2)
    {
      Globals.scoreTracker.setIndex(num-1);
    }
  }

  public final int getCount()
  {
    return this.count;
  }

  public final void setLevel(int level)
  {
    this.level = level;
  }

  public final boolean isChanged()
  {
    return this.count != this.previousCount;
  }

  public final int getResult()
  {
	int value;

    // Choice 1 maps to 0 and 2 maps to 1; anything else, including the cleared state 0, gives -1.
    switch (this.state)
    {
      case 1:
        value = 0;
        break;
      case 2:
        value = 1;
        break;
      default:
        value = -1;
      }
    return value;
  }

  public final int getTarget()
  {
    return this.target;
  }

  public final int computeValue()
  {
    int result;
    // Mode 0 uses the tracker slot index plus one, capped at 4, so index 2 gives 3 and index 5
    // gives 4. The result is also kept in value.
    if (this.type == 0)
    {
      result = Globals.scoreTracker.getIndex();

      if (3 < result)
      {
    	this.value = 4;
        result = this.value;
      }
      else
      {
        result++;
        this.value = result;
        result = this.value;
      }
    }
    else if (this.target == 37 && this.count == 1)
    {
        this.value = 1;
        result = this.value;
    }
    else
    {
        // Every other target is looked up in ComboTable.
        this.value = ComboTable.values[this.target];
        result = this.value;
    }

    return result;
  }

  public final int getDisplayCode()
  {
    int result;
    // Targets 34 and 35 give 9 in every mode.
    if (this.target == 34 || this.target == 35)
    {
      result = 9;
    }
    else {

      switch (this.type)
      {
      case 0:
        result = 2;
        break;
      case 1:
        // This is the same test as ScoreTracker.isSpecialMode.
        if (this.target == 36 || (this.target == 37 && this.count == 6))
        {
          result = 9;
        } else
        {
          // Ranks 1 to 5 map to 3, 4, 4, 5 and 5. Rank 0 reaches the default and gives 6, or 8 for
          // a bonus piece.
          switch (RankTable.values[this.target])
          {
          case 1:
        	result = 3;
        	break;
          case 2:
          case 3:
        	result = 4;
        	break;
          case 4:
          case 5:
        	result = 5;
        	break;
          default:
            // any other rank is coded the same way as in mode 2
            if (!isBonusPiece(this.target))
            {
              if (RankTable.values[this.target] < 3)
              {
                result = 6;
              }
              else {
                result = 7;
              }
            } else
            {
              result = 8;
            }
          }
        }
        break;
      case 2:
        if (!isBonusPiece(this.target))
        {
          if (RankTable.values[this.target] < 3)
          {
            result = 6;
          }
          else {
            result = 7;
          }
        } else
        {
          result = 8;

        }
        break;
      default:
        result = 2;
      }
    }

    return result;
  }

  public final void refreshState()
  {
	this.state = Globals.battleController.getChoice();
  }

  public final void commit()
  {
    // Stores the target as the slot type, the player score as points, and the play time, which
    // ScoreEntry divides by 30. The battle cursor goes into the tracker's pieces sum.
    Globals.scoreTracker.record(this.target, Globals.playerArray[0].status.getScore(),
    	Globals.playerArray[0].status.getPlayTime(), Globals.battleController.cursor);
  }

  public final boolean tryAdvance()
  {
    boolean curVal1;
    // count is the level tested, and a pass raises count by one.
    if (!Globals.scoreTracker.advanceLevel(this.count))
      curVal1 = false;
    else
      curVal1 = true;

    this.advance(curVal1);

    Globals.playerArray[0].status.setScore(Globals.scoreTracker.getScore());

    // With false, index stays put when every slot is full.
    Globals.scoreTracker.updateIndex(false);

    // Only mode 1 can return false.
    if(this.type != 1)
    {
    	return true;
    }

    // Mode 1 fails only when the threshold was missed at level 1..5 and the target is a bonus
    // piece, or is target 37 at level 1. For example, target 25 at level 3 below its threshold
    // returns false.
    if (!curVal1)
    {
      if ((this.count > 0) && (6 > this.count))
      {
        if (isBonusPiece(this.target) || (this.target == 37 && this.count == 1))
          return false;
      }
    }
    return true;
  }

  public final int getSpecialMode()
  {
    int value;
    if (this.type != 1)
    {
      value = 0;
    }
    else {

      // When GameFlags.flag is set, its count is returned unchanged. Otherwise clear state 0 gives
      // 1 and clear state 1 gives 2.
      if (GameFlags.flag)
      {
        value = GameFlags.getCount();
      }
      else
      {
        int curVal1 = Globals.scoreTracker.getClearState(count);
        switch (curVal1)
        {
        case 0:
          value = 1;
          break;
        case 1:
          value = 2;
          break;
        default:
          value = 0;
        }
      }

    }
    return value;
  }

  public final int getLevel()
  {
    return this.level;
  }
}
