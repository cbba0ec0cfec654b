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
  public final void start()
  {
    Globals.bonusSet.begin(false);
    phase = 0;
  }
  
  @Override
  public final void update(boolean showTransition)
  {
    if (phase == 1)
    {
      if (Globals.saveDataB.isFinished()) {
        Globals.systemLoader.endStep();
      } else {
        Globals.saveDataB.update();
      }
    }
    else if (Globals.bonusSet.update()) {
      if (Globals.bonusSet.getResult() == -1)
      {
        Globals.systemLoader.endStep();
      }
      else
      {
        Globals.saveDataB.reset();
        Globals.saveDataB.start(32, 0);
        phase = 1;
      }
    } else {
      Globals.stageP.update();
    }
  }
  
  @Override
  public final void leave() {}
  
  @Override
  public final void onReturn() {}
  
  @Override
  public final void draw()
  {
    Globals.stageN.draw(Globals.screenHolder);
    Globals.stageN.drawPanel(Globals.screenHolder, true);
    Globals.stageQ.draw(Globals.screenHolder);
    
    Globals.stageP.draw(Globals.screenHolder);
    if (phase == 1) {
      Globals.saveDataB.render(Globals.screenHolder);
    }
  }
  
  @Override
  public final void enter() {}
  
  @Override
  public final void restore()
  {
    // true keeps the existing menus and result; nothing loads, so isRestoring can return false at
    // once.
    Globals.bonusSet.begin(true);
  }
  
  @Override
  public final boolean isRestoring()
  {
    return false;
  }
}
