/*
 * Primary-choice cursor that adds sound to the base checks. Effect 2 plays when isEnabled is true
 * and effect 1 when isMovable is true. A false result plays nothing and is passed through.
 */
package jp.co.calvotor.puyotsu.mode.result;

import jp.co.calvotor.puyotsu.locallibrary.input.InputState;
import jp.co.calvotor.puyotsu.locallibrary.sequence.SingleStepCursor;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class ChoiceItemFirst
  extends SingleStepCursor
{
  public ChoiceItemFirst(InputState inputState)
  {
    super(inputState);
  }
  
  @Override
  public final boolean isEnabled()
  {
    if (super.isEnabled())
    {
      Globals.audio.playSe(2);
      return true;
    }
    return false;
  }
  
  @Override
  public final boolean isMovable()
  {
    if (super.isMovable())
    {
      Globals.audio.playSe(1);
      return true;
    }
    return false;
  }
}
