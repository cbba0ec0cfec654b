/*
 * Drives the stage flow each frame and turns its results into scene-manager requests. A result of
 * 1 enqueues the flow's code. A result of 2 with code 14 or 15 enqueues a load and records phase 1
 * or 3, so restore knows which sub-scene came back. Returning to phase 1 with a dialog result
 * other than -1 enters phase 2, which forwards that result as the next scene. A -1 result
 * reinitializes the stage.
 */
package jp.co.calvotor.puyotsu.mode.result;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class ResultModeHandler
  implements Step
{
  private int phase;
  private int counter;
  
  private void setPhase(int newPhase)
  {
    phase = newPhase;
    counter = 0;
  }
  
  @Override
  public final void enter()
  {
    Globals.stageFlow.start();
    setPhase(0);
  }
  
  @Override
  public final void update(boolean showTransition)
  {
    // counter counts update calls since the last phase change. render uses it to hold back drawing
    // in early phase 2.
    counter += 1;
    if (phase == 2)
    {
      int characterType = Globals.choiceDialog.getResult();
      // In phase 2 the stage flow is not updated; the dialog's result goes straight to the scene
      // manager as a code.
      Globals.sceneManager.enqueue(characterType);
    }
    else
    {
      switch (Globals.stageFlow.update(showTransition))
      {
      case 1: 
        Globals.sceneManager.enqueue(Globals.stageFlow.getCode());
        break;
      case 2: 
        int functionCode = Globals.stageFlow.getCode();
        // Codes other than 14 and 15 return without enqueuing anything.
        switch (functionCode)
        {
          case 14: 
            setPhase(1);
            break;
          case 15: 
            setPhase(3);
            break;
          default: 
            return;
        }
        Globals.sceneManager.enqueueLoad(functionCode);
      }
    }
  }
  
  @Override
  public final void exit()
  {
    Globals.audio.resume();
    
    StageFlow deck = Globals.stageFlow;
    
    // Exit disables the stage flow and suspend enables it again.
    StageFlow.setEnabled(false);
    System.gc();
  }
  
  @Override
  public final void restore()
  {
    if (phase == 1)
    {
      if (Globals.choiceDialog.getResult() != -1)
      {
        setPhase(2);
      }
      else
      {
        setPhase(0);
        
        StageFlow deck = Globals.stageFlow;
        
        StageFlow.initStage();
      }
    }
    else if (phase == 3) {
      setPhase(0);
    }
  }
  
  @Override
  public final void render()
  {
    // In phase 2 nothing is drawn until counter exceeds 1, and after that the fader is drawn over
    // the stage.
    if ((phase != 2) || (counter > 1))
    {
      Globals.stageFlow.draw();
      switch (phase)
      {
      case 2: 
        Globals.fader.draw(Globals.canvas);
      }
    }
  }
  
  @Override
  public final void suspend()
  {
    StageFlow deck = Globals.stageFlow;
    
    StageFlow.setEnabled(true);
  }
  
  @Override
  public final void startLoading()
  {
    StageFlow deck = Globals.stageFlow;
    
    Globals.renderer.reload(Globals.streamLoader);
    Globals.menuLayer.reload(Globals.streamLoader);
    Globals.previewField.reload(Globals.streamLoader);
    
    Globals.streamLoader.start();
  }
  
  @Override
  public final boolean loadStep()
  {
    // Reports true while streaming. It then reinitializes the preview field, menu layer and
    // renderer, and rebuilds the stage.
    if (Globals.streamLoader.isActive()) {
      return true;
    }
    StageFlow deck = Globals.stageFlow;
    
    Globals.previewField.reinit();
    Globals.menuLayer.reinit();
    Globals.renderer.reinit();
    
    StageFlow.initStage();
    
    return false;
  }
}
