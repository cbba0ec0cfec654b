/*
 * Frame-driven result tally built as phases 0 to 9, advanced once per update call. It starts the
 * tally display, shows the stage, and counts the pending bonus into the displayed total and score.
 * When there is a target bonus, it then drains the displayed total against that bonus. Finally it
 * plays the outro, fades, and rewinds the scene manager. A skip key press or a touch on area 0
 * ends any wait at once and finishes a count in a single frame.
 */
package jp.co.calvotor.puyotsu.mode.result;

import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.tables.rank.SizeTable;

public final class ProgressModeHandler
  implements Step
{
  private int phase;
  private int frameCount;
  private int pending;
  private int displayed;
  private int bonus;
  private int score;
  private int step;
  
  /**
   * Every phase change restarts the frame counter. Phases 3 and 5 move 1/64 of their amount per
   * frame with a minimum of 1. Example: pending 640 gives step 10, so 64 frames; pending 100 gives
   * step 1, so 100 frames.
   */
  private void setPhase(int newPhase)
  {
    phase = newPhase;
    frameCount = 0;
    switch (phase)
    {
    case 3: 
      step = (pending / 64);
      if (step <= 0) {
        step = 1;
      }
      Globals.renderer.setMode(0, 1);
      break;
    case 5: 
      step = (displayed / 64);
      if (step <= 0) {
        step = 1;
      }
      break;
    }
    return;
  }
  
  // Waits the given number of frames unless the player skips
  private boolean waitFrames(int frameLimit)
  {
    if ((Globals.inputState.isPressed(65568)) || (Globals.sharedCache.isTouched(0))) {
      return true;
    }
    // frameCount starts at 0 after setPhase, so a limit of 8 returns true on the ninth call.
    frameCount += 1;
    return frameCount > frameLimit;
  }
  
  private static void initDisplay()
  {
    Globals.sharedCache.reset();
    Globals.sharedCache.clear();
    // Area 0 takes the bounds of the first size entry and serves as the skip target for waits and
    // counts.
    int[] sizeEntry = SizeTable.sizes[0][0];
    Globals.sharedCache.setArea(0, sizeEntry[0], sizeEntry[1], sizeEntry[2], sizeEntry[3], null);
  }
  
  @Override
  public final void enter()
  {
    initDisplay();
    setPhase(0);
  }
  
  @Override
  public final void update(boolean showTransition)
  {
    switch (phase)
    {
    case 0: 
      // Case 0 falls through, so tally readiness is already checked on the same frame.
      Globals.renderer.beginTally(Globals.scoreTracker.getCurrentTime());
      setPhase(1);
    case 1: 
      if (Globals.renderer.isTallyReady())
      {
        Globals.renderer.showStage(Globals.turnState.getDisplayCode());
        setPhase(2);
      }
      break;
    case 2: 
      if (!waitFrames(8)) {
        break;
      }
      pending = Globals.scoreTracker.getCurrentBonus();
      displayed = Globals.scoreTracker.getCurrentCount();
      score = Globals.playerArray[0].scoreBoard.getScore();
      if (Globals.turnState.getType() == 1) {
        bonus = Globals.scoreTracker.getBonusFor(Globals.turnState.getTarget());
      } else {
        // A bonus of -1 means there is no target bonus, and phase 3 then jumps straight to phase
        // 7.
        bonus = -1;
      }
      Globals.renderer.setTally(pending, displayed, bonus);
      setPhase(3);
      break;
    case 3: 
      if ((Globals.inputState.isPressed(65568)) || (Globals.sharedCache.isTouched(0))) {
        // Skipping sets step to the whole remainder, so pending reaches 0 on this frame.
        step = pending;
      }
      pending -= step;
      // The last step is clipped. Example: pending 5 with step 8 gives -3, step becomes 5 and
      // pending 0, so the total and score grow by exactly what was taken.
      if (pending < 0)
      {
        step += pending;
        pending = 0;
      }
      Globals.renderer.setPending(pending);
      
      displayed += step;
      // The total is capped at 65535 and the score at 99999999 without changing pending.
      if (65535 < displayed) {
        displayed = 65535;
      }
      score += step;
      if (99999999 < score) {
        score = 99999999;
      }
      Globals.renderer.setTotal(displayed);
      Globals.renderer.setScore(0, score);
      if (pending == 0)
      {
        if ((Globals.turnState.getType() == 1) && (bonus != -1)) {
          setPhase(4);
        } else {
          setPhase(7);
        }
      }
      break;
    case 4: 
      if (waitFrames(32)) {
        setPhase(5);
      }
      break;
    case 5: 
      if ((Globals.inputState.isPressed(65568)) || (Globals.sharedCache.isTouched(0)))
      {
        step = displayed;
      }
      displayed -= step;
      if (displayed < 0)
      {
        step += displayed;
        displayed = 0;
      }
      Globals.renderer.setTotal(displayed);
      // The bonus shrinks by the same step only while positive. Reaching zero completes it once
      // and clamps it to 0, and a bonus that starts at 0 also counts as cleared in phase 6.
      if (bonus > 0)
      {
        bonus -= step;
        if (bonus <= 0)
        {
          Globals.renderer.completeBonus();
          bonus = 0;
        }
        else
        {
          Globals.renderer.setBonus(bonus);
        }
      }
      if (displayed == 0) {
        setPhase(6);
      }
      break;
    case 6: 
      if (waitFrames(16))
      {
        if (bonus == 0) {
          Globals.renderer.showBonusCleared();
        }
        setPhase(7);
      }
      break;
    case 7: 
      if (waitFrames(16))
      {
        Globals.renderer.beginOutro(Globals.turnState.getDisplayCode());
        
        setPhase(8);
      }
      break;
    case 8: 
      if (Globals.renderer.updateOutro(Globals.turnState.getDisplayCode()))
      {
        Globals.audio.playSe(23);
        
        Globals.fader.refresh();
        Globals.fader.setIndicator(32, 0);
        setPhase(9);
      }
      break;
    case 9: 
      // While fading, phase 9 updates the layers itself because it returns before the shared call
      // at the end.
      if (!Globals.fader.allReady())
      {
        Globals.fader.update();
        FlowHelper.updateLayers();
        return;
      }
      else
      {
        // Returning here skips the updateLayers call below.
        Globals.sceneManager.rewind();
        return;
      }
    }
    FlowHelper.updateLayers();
  }
  
  @Override
  public final void exit()
  {
    Globals.sharedCache.clear();
  }
  
  @Override
  public final void restore() {}
  
  @Override
  public final void render()
  {
    Globals.renderer.draw(Globals.canvas);
    Globals.renderer.writeCounters(Globals.canvas);
    Globals.renderer.writeAll(Globals.canvas, false);
    Globals.renderer.writeMarks(Globals.canvas);
    Globals.renderer.writeStage(Globals.canvas);
    // The fader is drawn only during the final fade phase.
    if (phase == 9) {
      Globals.fader.draw(Globals.canvas);
    }
  }
  
  @Override
  public final void suspend() {}
  
  @Override
  public final void startLoading()
  {
    // Loading re-registers the skip area, which a preceding scene's clear may have removed.
    initDisplay();
  }
  
  @Override
  public final boolean loadStep()
  {
    return false;
  }
}
