/*
 * Hosts the choice dialog as a scene step. enter starts the dialog fresh, while startLoading
 * resumes it with its previous selection. Each update advances either the dialog or, after a
 * result other than -1, the pause fader. render draws the dialog layers and adds the fader only
 * once it runs.
 */
package jp.co.calvotor.puyotsu.mode.result;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Phase 0 runs the choice dialog; a result of -1 ends the step at once, any other result first
 * runs pauseFader in phase 1 until it finishes.
 */
public final class SelectModeHandler
  implements Step
{
  private int phase;
  
  @Override
  public final void enter()
  {
    Globals.choiceDialog.begin(false);
    phase = 0;
  }
  
  @Override
  public final void update(boolean showTransition)
  {
    if (phase == 1)
    {
      // Rewinds once the fader is ready; otherwise it advances the fader by one step.
      if (Globals.pauseFader.allReady()) {
        Globals.sceneManager.rewind();
      } else {
        Globals.pauseFader.update();
      }
    }
    else if (Globals.choiceDialog.update()) {
      if (Globals.choiceDialog.getResult() == -1)
      {
        Globals.sceneManager.rewind();
      }
      else
      {
        Globals.pauseFader.refresh();
        Globals.pauseFader.setIndicator(32, 0);
        phase = 1;
      }
    } else {
      // The menu layer is updated only on frames where the dialog has not finished.
      Globals.menuLayer.update();
    }
  }
  
  @Override
  public final void exit() {}
  
  @Override
  public final void restore() {}
  
  @Override
  public final void render()
  {
    Globals.renderer.draw(Globals.canvas);
    Globals.renderer.writeAll(Globals.canvas, true);
    Globals.previewField.draw(Globals.canvas);
    
    Globals.menuLayer.draw(Globals.canvas);
    if (phase == 1) {
      Globals.pauseFader.draw(Globals.canvas);
    }
  }
  
  @Override
  public final void suspend() {}
  
  @Override
  public final void startLoading()
  {
    Globals.choiceDialog.begin(true);
  }
  
  @Override
  public final boolean loadStep()
  {
    return false;
  }
}
