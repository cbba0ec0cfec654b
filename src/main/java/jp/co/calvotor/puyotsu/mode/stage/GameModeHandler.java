package jp.co.calvotor.puyotsu.mode.stage;

import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Two-option screen: phase 0 waits for loading, phase 1 takes input, phase 2 ends the step on the
 * next update.
 */
public final class GameModeHandler
  implements Step
{
  private int phase;
  /**
   * True while option 0 is highlighted; false, the value set on entering phase 1, highlights
   * option 1.
   */
  private boolean flag;
  
  // A touch on the highlighted option commits it, otherwise it only moves the cursor
  private void selectOption(int optionIndex)
  {
    if (((optionIndex == 0) && (flag)) || ((optionIndex == 1) && (!flag))) {
      commitOption(optionIndex);
    } else {
      applyFlag(!flag);
    }
  }
  
  private void commitOption(int optionIndex)
  {
    Globals.unlockTable.selectIndex(optionIndex);
    phase = 2;
    Globals.settings.playSe(2);
  }
  
  private void applyFlag(boolean newFlag)
  {
    flag = newFlag;
    Globals.stageA.setCursor(flag);
    Globals.settings.playSe(1);
  }
  
  // Draws the screen that belongs to the given code
  private static void applyCode(int code)
  {
    // Codes not listed here draw nothing.
    switch (code)
    {
    case 3: 
      Globals.menuQ.draw(Globals.screenHolder);
      return;
    case 9: 
      Globals.stageSelectView.draw(Globals.screenHolder);
      return;
    case 12: 
      Globals.stageT.draw(Globals.screenHolder);
      return;
    case 16: 
      Globals.stageF.draw(Globals.screenHolder);
      return;
    case 17: 
      Globals.stageI.draw(Globals.screenHolder);
      return;
    case 18: 
      Globals.stageJ.draw(Globals.screenHolder);
      return;
    case 19: 
      Globals.stageK.draw(Globals.screenHolder);
      return;
    case 20: 
      Globals.stageH.draw(Globals.screenHolder);
    }
  }
  
  private static void initDisplays()
  {
    Globals.sharedCache.reset();
    Globals.sharedCache.clear();
    // Touch areas 0 and 1 follow the two button rectangles, matching the option indices that
    // selectOption takes.
    for (int i = 0; i < 2; i++)
    {
      Sprite spriteInfo = Globals.stageA.getButtonRect(i);
      Globals.sharedCache.setArea(i, spriteInfo.x, spriteInfo.y, spriteInfo.width, spriteInfo.height, null);
    }
  }
  
  @Override
  public final void enter()
  {
    phase = 0;
    Globals.stageA.load(Globals.soundPlayer);
    Globals.soundPlayer.start();
  }
  
  @Override
  public final void update(boolean showTransition)
  {
    switch (phase)
    {
    case 0: 
      if (!Globals.soundPlayer.isActive())
      {
        Globals.stageA.setup();
        Globals.stageA.begin();
        
        initDisplays();
        phase = 1;
        flag = false;
      }
      return;
    case 1: 
      // This key commits option 0 whatever is highlighted; the key further down commits the
      // highlighted one.
      if (Globals.fontCache.isPressed(1048576))
      {
        commitOption(0);
      }
      else if ((Globals.fontCache.isPressed(8208)) || (Globals.fontCache.isPressed(16448)))
      {
        applyFlag(!flag);
      }
      else if (Globals.fontCache.isPressed(65568))
      {
        commitOption(flag ? 0 : 1);
      }
      if (Globals.sharedCache.isTouched(0))
      {
        selectOption(0);
      }
      else if (Globals.sharedCache.isTouched(1))
      {
        selectOption(1);
      }
      break;
    case 2: 
      // stageA.update below still runs on the frame the step ends.
      Globals.systemLoader.rewind();
    }
    Globals.stageA.update();
  }
  
  @Override
  public final void exit()
  {
    Globals.stageA.setActive(false);
    Globals.sharedCache.reset();
    Globals.sharedCache.clear();
    System.gc();
  }
  
  @Override
  public final void restore() {}
  
  @Override
  public final void render()
  {
    switch (phase)
    {
    case 0: 
      applyCode(Globals.unlockTable.getParam());
      break;
    case 1: 
      applyCode(Globals.unlockTable.getParam());
      
      Globals.stageA.draw(Globals.screenHolder);
    }
  }
  
  @Override
  public final void suspend()
  {
    Globals.stageA.setActive(true);
  }
  
  @Override
  public final void startLoading()
  {
    Globals.stageA.reload(Globals.soundPlayer);
    Globals.soundPlayer.start();
  }
  
  @Override
  public final boolean loadStep()
  {
    // Polled until it returns false; the layer is reinitialised and touch areas rebuilt only after
    // loading ends.
    if (Globals.soundPlayer.isActive()) {
      return true;
    }
    Globals.stageA.reinit();
    initDisplays();
    return false;
  }
}
