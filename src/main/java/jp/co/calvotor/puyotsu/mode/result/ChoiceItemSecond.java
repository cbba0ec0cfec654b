/*
 * Horizontal cursor for the secondary choice that plays sound effect 1 whenever the base isMovable
 * returns true, and otherwise passes the result through unchanged.
 */
package jp.co.calvotor.puyotsu.mode.result;

import jp.co.calvotor.puyotsu.locallibrary.input.InputState;
import jp.co.calvotor.puyotsu.locallibrary.sequence.HorizontalCursor;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class ChoiceItemSecond
  extends HorizontalCursor
{
  public ChoiceItemSecond(InputState inputState)
  {
    super(inputState);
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
