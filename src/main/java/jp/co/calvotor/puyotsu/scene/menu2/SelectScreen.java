/*
 * Shows triplePanel as a selection grid. enter starts the fade-in and the panel load. update waits
 * for the load in state 0 and configures panel and touch areas from scoreTracker, waits for the
 * fade in state 1, takes input in state 2 (single choice) or 3 (free browsing), waits for the
 * panel decision in state 4, and hands delay to sceneManager after the fade-out in state 5.
 * startLoading and loadStep reload and restore the panel.
 */
package jp.co.calvotor.puyotsu.scene.menu2;

import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.game.progress.TurnState;
import jp.co.calvotor.puyotsu.registry.Globals;

public final class SelectScreen
  implements Step
{
  private int state;
  /**
   * Goes to sceneManager.enqueue: 10 after a cancel and 12 after a decision; exit pauses audio
   * only when it is not 10.
   */
  private int delay;
  /**
   * Slot number from 1; state 3 clamps it to 1..36.
   */
  private int index;
  /**
   * Set when the last type is 36, and chooses browsing state 3 instead of state 2.
   */
  private boolean fullSet;
  
  /**
   * false sets the indicator to (-64, 255) and true to (64, 0), matching FadeController's fades.
   */
  private static void fadeScreen(boolean fadeOut)
  {
    Globals.fader.refresh();
    if (!fadeOut) {
      Globals.fader.setIndicator(-64, 255);
    } else {
      Globals.fader.setIndicator(64, 0);
    }
  }
  
  @Override
  public final void enter()
  {
    this.state = 0;
    this.delay = 10;
    Globals.audio.setVolume(10);
    fadeScreen(false);
    Globals.triplePanel.load(Globals.streamLoader);
    Globals.streamLoader.start();
  }
  
  private static void setMenuMode()
  {
    Globals.audio.playSe(2);
  }
  
  @Override
  public final void update(boolean active)
  {
    int decided = 0;
    int previousIndex;
    int cursor;
    switch (this.state)
    {
    case 0: 
      // The load started in init must finish before catalog data and triplePanel are used.
      if (Globals.streamLoader.isActive()) {
        return;
      }
      // Example: last type 5 gives index 6, panel count 6 and no cursor; -1 gives index 1; 36
      // gives 37 entries with the cursor on scoreTracker's index plus 1.
      int cleared = Globals.scoreTracker.getLastType();
      int count;
      if (cleared == 36)
      {
        this.fullSet = true;
        TurnState turnState = Globals.turnState;
        this.index = (Globals.scoreTracker.getIndex() + 1);
        cursor = this.index;
        count = 37;
      }
      else
      {
        this.fullSet = false;
        if (cleared == -1) {
          this.index = 1;
        } else {
          this.index = (cleared + 1);
        }
        cursor = -1;
        count = this.index;
      }
      Globals.triplePanel.render();
      Globals.triplePanel.setCount(count);
      Globals.triplePanel.select(cursor);
      Globals.sharedCache.clear();
      Globals.sharedCache.reset();
      if (this.fullSet)
      {
        // Each slot 1..36 takes its panel sprite as touch area; otherwise only area 0 is set,
        // which state 2 checks.
        for (int i = 1; i <= 36; i++)
        {
          Sprite sprite = Globals.triplePanel.getSprite(i);
          Globals.sharedCache.setArea(i, sprite);
        }
      }
      else {
        Globals.sharedCache.setArea(0, 0, 0, 320, 224, null);
      }
      this.state = 1;
      return;
    case 1: 
      if (!Globals.fader.allReady()) {
        break;
      }
      if (this.fullSet) {
        this.state = 3;
      } else {
        this.state = 2;
      }
      break;
    case 2: 
      if (Globals.inputState.isPressed(1048576))
      {
        fadeScreen(true);
        this.state = 5;
        this.delay = 10;
        setMenuMode();
      }
      else if (Globals.inputState.isPressed(65536))
      {
        this.state = 4;
        setMenuMode();
      }
      else {
        // A touch on area 0 leaves decided at 0, so it confirms like the key press above.
        if (!Globals.sharedCache.isTouched(0)) {
          decided = -1;
        }
        if (decided == 0)
        {
          this.state = 4;
          setMenuMode();
        }
      }
      // Every confirmation in state 2 reaches here and starts the panel's decision on index.
      if (this.state == 4) {
        Globals.triplePanel.decide(this.index);
      }
      break;
    case 3: 
      previousIndex = this.index;
      if (Globals.inputState.isPressed(1048576))
      {
        this.state = 5;
        decided = 1;
      }
      else if (Globals.inputState.isPressed(65536))
      {
        this.state = 4;
        decided = 1;
      }
      else if (Globals.inputState.isRepeated(4100))
      {
        // Example: at 36 another step keeps 36, so the selection check below sees no change.
        this.index += 1;
        if (this.index > 36) {
          this.index = 36;
        }
      }
      else if (Globals.inputState.isRepeated(33024))
      {
        this.index -= 1;
        if (this.index <= 0) {
          this.index = 1;
        }
      }
      else
      {
        // first touched slot, or -1 when none is touched
        int touched;
        for (touched = 1; touched <= 36; touched++) {
          if (Globals.sharedCache.isTouched(touched)) {
            break;
          }
        }
        if (touched > 36) {
          touched = -1;
        }
        if (touched != -1) {
          // Touching the current slot confirms; touching another only moves the cursor.
          if (touched == this.index)
          {
            this.state = 4;
            decided = 1;
          }
          else
          {
            this.index = touched;
          }
        }
      }
      // A real move updates the panel and plays sound 1; a clamped press at either end plays
      // nothing.
      if (previousIndex != this.index)
      {
        Globals.triplePanel.select(this.index);
        Globals.audio.playSe(1);
      }
      // A cancel goes straight to the fade-out with delay 10; a confirmation waits in state 4.
      if (decided != 0)
      {
        setMenuMode();
        if (this.state == 4)
        {
          Globals.triplePanel.decide(this.index);
        }
        else
        {
          fadeScreen(true);
          this.delay = 10;
        }
      }
      break;
    case 4: 
      if (Globals.triplePanel.isDecided())
      {
        fadeScreen(true);
        this.delay = 12;
        this.state = 5;
        // The chosen index is stored before the fade-out completes.
        Globals.turnState.setTarget(this.index);
      }
      break;
    case 5: 
      if (Globals.fader.allReady()) {
        Globals.sceneManager.enqueue(this.delay);
      }
      break;
    }
    // Runs only from state 1 on, since state 0 always returns early.
    Globals.triplePanel.update();
    Globals.triplePanel.animate();
    Globals.fader.update();
  }
  
  @Override
  public final void exit()
  {
    Globals.triplePanel.setActive(false);
    Globals.sharedCache.clear();
    Globals.sharedCache.reset();
    if (this.delay != 10) {
      Globals.audio.pause();
    }
    System.gc();
  }
  
  @Override
  public final void restore() {}
  
  @Override
  public final void render()
  {
    // Nothing from triplePanel is drawn in state 0, because it may still be loading.
    switch (this.state)
    {
    case 1: 
    case 2: 
    case 3: 
    case 4: 
    case 5: 
      // Cases 1 to 5 fall through to one draw.
      Globals.triplePanel.draw(Globals.canvas);
    }
    Globals.fader.draw(Globals.canvas);
  }
  
  @Override
  public final void suspend()
  {
    Globals.triplePanel.setActive(true);
  }
  
  @Override
  public final void startLoading()
  {
    // loadStep then polls the loader and restores the panel once it stops.
    Globals.triplePanel.reload(Globals.streamLoader);
    Globals.streamLoader.start();
  }
  
  @Override
  public final boolean loadStep()
  {
    boolean busy;
    if (Globals.streamLoader.isActive())
    {
      busy = true;
    }
    else
    {
      Globals.triplePanel.restore();
      busy = false;
    }
    return busy;
  }
}
