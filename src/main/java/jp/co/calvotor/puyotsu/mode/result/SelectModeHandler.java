package jp.co.calvotor.puyotsu.mode.result;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Phase 0 runs the choice dialog; a result of -1 ends the step at once, any other result first
 * runs saveDataB in phase 1 until it finishes.
 */
public final class SelectModeHandler
  implements Step
{
  private int phase;
  
  @Override
  public final void enter()
  {
    Globals.bonusSet.begin(false);
    phase = 0;
  }
  
  @Override
  public final void update(boolean showTransition)
  {
    if (phase == 1)
    {
      if (Globals.saveDataB.allReady()) {
        Globals.systemLoader.rewind();
      } else {
        Globals.saveDataB.update();
      }
    }
    else if (Globals.bonusSet.update()) {
      if (Globals.bonusSet.getResult() == -1)
      {
        Globals.systemLoader.rewind();
      }
      else
      {
        Globals.saveDataB.refresh();
        Globals.saveDataB.setIndicator(32, 0);
        phase = 1;
      }
    } else {
      Globals.stageP.update();
    }
  }
  
  @Override
  public final void exit() {}
  
  @Override
  public final void restore() {}
  
  @Override
  public final void render()
  {
    Globals.stageN.draw(Globals.screenHolder);
    Globals.stageN.writeAll(Globals.screenHolder, true);
    Globals.stageQ.draw(Globals.screenHolder);
    
    Globals.stageP.draw(Globals.screenHolder);
    if (phase == 1) {
      Globals.saveDataB.draw(Globals.screenHolder);
    }
  }
  
  @Override
  public final void suspend() {}
  
  @Override
  public final void startLoading()
  {
    // true keeps the existing menus and result; nothing loads, so isRestoring can return false at
    // once.
    Globals.bonusSet.begin(true);
  }
  
  @Override
  public final boolean loadStep()
  {
    return false;
  }
}
