/*
 * Two-option prompt drawn over a screen chosen by Globals.sequence.getParam. enter streams the
 * preview panel's assets. Phase 0 waits for loading, then sets up the panel and registers touch
 * areas 0 and 1 from its button rects. Phase 1 reads keys and touches. Committing stores the
 * option in the sequence and moves to phase 2, which rewinds the scene manager on the next update.
 */
package jp.co.calvotor.puyotsu.mode.stage;

import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class GameModeHandler
  implements Step
{
  private int phase;
  /**
   * True highlights option 0 and false highlights option 1; it starts false after loading.
   */
  private boolean flag;
  
  // A touch on the highlighted option commits it, otherwise it only moves the cursor
  private void selectOption(int optionIndex)
  {
    // Example: with flag false, touching option 1 commits it, while touching option 0 only sets
    // flag to true.
    if (((optionIndex == 0) && (flag)) || ((optionIndex == 1) && (!flag))) {
      commitOption(optionIndex);
    } else {
      applyFlag(!flag);
    }
  }
  
  private void commitOption(int optionIndex)
  {
    // The sequence maps the option through its own table before storing it.
    Globals.sequence.selectIndex(optionIndex);
    phase = 2;
    Globals.audio.playSe(2);
  }
  
  private void applyFlag(boolean newFlag)
  {
    flag = newFlag;
    Globals.previewPanel.setCursor(flag);
    Globals.audio.playSe(1);
  }
  
  // Draws the screen that belongs to the given code
  private static void applyCode(int code)
  {
    // Codes not listed here draw nothing.
    switch (code)
    {
    case 3: 
      Globals.previewScene.draw(Globals.canvas);
      return;
    case 9: 
      Globals.stageSelectView.draw(Globals.canvas);
      return;
    case 12: 
      Globals.nextPanel.draw(Globals.canvas);
      return;
    case 16: 
      Globals.playField.draw(Globals.canvas);
      return;
    case 17: 
      Globals.effectController.draw(Globals.canvas);
      return;
    case 18: 
      Globals.resultPanel.draw(Globals.canvas);
      return;
    case 19: 
      Globals.nextPieceView.draw(Globals.canvas);
      return;
    case 20: 
      Globals.scoreBoard.draw(Globals.canvas);
    }
  }
  
  private static void initDisplays()
  {
    Globals.sharedCache.reset();
    Globals.sharedCache.clear();
    // Area indices match the option indices that selectOption receives.
    for (int i = 0; i < 2; i++)
    {
      Sprite spriteInfo = Globals.previewPanel.getButtonRect(i);
      Globals.sharedCache.setArea(i, spriteInfo.x, spriteInfo.y, spriteInfo.width, spriteInfo.height, null);
    }
  }
  
  @Override
  public final void enter()
  {
    phase = 0;
    Globals.previewPanel.load(Globals.streamLoader);
    Globals.streamLoader.start();
  }
  
  @Override
  public final void update(boolean showTransition)
  {
    switch (phase)
    {
    case 0: 
      if (!Globals.streamLoader.isActive())
      {
        Globals.previewPanel.setup();
        Globals.previewPanel.begin();
        
        initDisplays();
        phase = 1;
        flag = false;
      }
      // Phase 0 returns early, so the preview panel is updated only after setup.
      return;
    case 1: 
      if (Globals.inputState.isPressed(1048576))
      {
        // This key commits option 0 whatever is highlighted.
        commitOption(0);
      }
      else if ((Globals.inputState.isPressed(8208)) || (Globals.inputState.isPressed(16448)))
      {
        applyFlag(!flag);
      }
      else if (Globals.inputState.isPressed(65568))
      {
        // The confirm key commits whichever option is highlighted.
        commitOption(flag ? 0 : 1);
      }
      // The phase check stops a touch from acting again after a key already committed on this
      // frame.
      if ((phase == 1) && (Globals.sharedCache.isTouched(0)))
      {
        selectOption(0);
      }
      else if ((phase == 1) && (Globals.sharedCache.isTouched(1)))
      {
        selectOption(1);
      }
      break;
    case 2: 
      // previewPanel.update below still runs on the frame the step ends.
      Globals.sceneManager.rewind();
    }
    Globals.previewPanel.update();
  }
  
  @Override
  public final void exit()
  {
    Globals.previewPanel.setActive(false);
    Globals.sharedCache.reset();
    Globals.sharedCache.clear();
    System.gc();
  }
  
  @Override
  public final void restore() {}
  
  @Override
  public final void render()
  {
    // Phase 2 draws nothing.
    switch (phase)
    {
    case 0: 
      applyCode(Globals.sequence.getParam());
      break;
    case 1: 
      applyCode(Globals.sequence.getParam());
      
      Globals.previewPanel.draw(Globals.canvas);
    }
  }
  
  @Override
  public final void suspend()
  {
    Globals.previewPanel.setActive(true);
  }
  
  @Override
  public final void startLoading()
  {
    Globals.previewPanel.reload(Globals.streamLoader);
    Globals.streamLoader.start();
  }
  
  @Override
  public final boolean loadStep()
  {
    // Reports true while streaming, then rebuilds the panel and its touch areas.
    if (Globals.streamLoader.isActive()) {
      return true;
    }
    Globals.previewPanel.reinit();
    initDisplays();
    return false;
  }
}
