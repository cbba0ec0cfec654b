package jp.co.calvotor.puyotsu.scene.menu2;

import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.game.progress.TurnState;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Selection step. States: 0 waits for loading, 1 waits for the fade-in, 2 confirms a single entry,
 * 3 browses slots 1..36, 4 waits for the decide animation, 5 waits for the fade-out and then
 * changes scene.
 */
public final class SelectScreen
  implements Step
{
  private int state;
  private int delay;
  private int index;
  private boolean fullSet;
  
  /**
   * Restarts the shared fader. States 1 and 5 wait on its isFinished, so every state change that
   * needs a fade must call this first.
   */
  private static void fadeScreen(boolean fadeOut)
  {
    Globals.saveDataA.refresh();
    if (!fadeOut) {
      Globals.saveDataA.setIndicator(-64, 255);
    } else {
      Globals.saveDataA.setIndicator(64, 0);
    }
  }
  
  @Override
  public final void enter()
  {
    this.state = 0;
    this.delay = 10;
    Globals.settings.setVolume(10);
    fadeScreen(false);
    Globals.stageC.load(Globals.soundPlayer);
    Globals.soundPlayer.start();
  }
  
  private static void setMenuMode()
  {
    Globals.settings.playSe(2);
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
      // The load started in init must finish before catalog data and stageC are used.
      if (Globals.soundPlayer.isActive()) {
        return;
      }
      int cleared = Globals.itemCatalogB.getLastType();
      int count;
      // All 36 cleared: every slot is selectable and the cursor starts one past the last
      // selection, e.g. last selected 4 gives index 5.
      if (cleared == 36)
      {
        this.fullSet = true;
        TurnState turnState = Globals.itemCatalog;
        this.index = (Globals.itemCatalogB.getIndex() + 1);
        cursor = this.index;
        count = 37;
      }
      else
      {
        this.fullSet = false;
        // -1 means nothing cleared. Otherwise the next entry is offered, e.g. cleared 7 gives
        // index 8 and count 8, with no cursor shown (-1).
        if (cleared == -1) {
          this.index = 1;
        } else {
          this.index = (cleared + 1);
        }
        cursor = -1;
        count = this.index;
      }
      Globals.stageC.render();
      Globals.stageC.setCount(count);
      Globals.stageC.select(cursor);
      Globals.sharedCache.clear();
      Globals.sharedCache.reset();
      if (this.fullSet)
      {
        // Touch area ids equal slot indices, so isPressed(touched) in state 3 maps straight to
        // index.
        for (int i = 1; i <= 36; i++)
        {
          Sprite sprite = Globals.stageC.getSprite(i);
          Globals.sharedCache.setArea(i, sprite);
        }
      }
      else {
        // A single full-screen area with id 0; a press anywhere on it confirms in state 2.
        Globals.sharedCache.setArea(0, 0, 0, 320, 224, null);
      }
      this.state = 1;
      return;
    case 1: 
      if (!Globals.saveDataA.allReady()) {
        break;
      }
      if (this.fullSet) {
        this.state = 3;
      } else {
        this.state = 2;
      }
      break;
    case 2: 
      if (Globals.fontCache.isPressed(1048576))
      {
        fadeScreen(true);
        this.state = 5;
        this.delay = 10;
        setMenuMode();
      }
      else if (Globals.fontCache.isPressed(65536))
      {
        this.state = 4;
        setMenuMode();
      }
      else {
        if (!Globals.sharedCache.isTouched(0)) {
          decided = -1;
        }
        if (decided == 0)
        {
          this.state = 4;
          setMenuMode();
        }
      }
      if (this.state == 4) {
        Globals.stageC.decide(this.index);
      }
      break;
    case 3: 
      previousIndex = this.index;
      if (Globals.fontCache.isPressed(1048576))
      {
        this.state = 5;
        decided = 1;
      }
      else if (Globals.fontCache.isPressed(65536))
      {
        this.state = 4;
        decided = 1;
      }
      else if (Globals.fontCache.isRepeated(4100))
      {
        this.index += 1;
        // Clamped at both ends, with no wrap-around.
        if (this.index > 36) {
          this.index = 36;
        }
      }
      else if (Globals.fontCache.isRepeated(33024))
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
        // The loop leaves touched at 37 when no slot is pressed.
        if (touched > 36) {
          touched = -1;
        }
        if (touched != -1) {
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
      // A move that is clamped at an edge leaves index unchanged, so it plays no sound.
      if (previousIndex != this.index)
      {
        Globals.stageC.select(this.index);
        Globals.settings.playSe(1);
      }
      if (decided != 0)
      {
        setMenuMode();
        if (this.state == 4)
        {
          Globals.stageC.decide(this.index);
        }
        else
        {
          fadeScreen(true);
          this.delay = 10;
        }
      }
      break;
    case 4: 
      if (Globals.stageC.isDecided())
      {
        fadeScreen(true);
        // A delay of 12 marks a decided selection. release uses this value to decide whether to
        // stop settings.
        this.delay = 12;
        this.state = 5;
        Globals.itemCatalog.setTarget(this.index);
      }
      break;
    case 5: 
      if (Globals.saveDataA.allReady()) {
        Globals.systemLoader.enqueue(this.delay);
      }
      break;
    }
    // Runs every frame after the switch; state 0 returns before it.
    Globals.stageC.update();
    Globals.stageC.animate();
    Globals.saveDataA.update();
  }
  
  @Override
  public final void exit()
  {
    Globals.stageC.setActive(false);
    Globals.sharedCache.clear();
    Globals.sharedCache.reset();
    if (this.delay != 10) {
      Globals.settings.pause();
    }
    System.gc();
  }
  
  @Override
  public final void restore() {}
  
  @Override
  public final void render()
  {
    // Nothing from stageC is drawn in state 0, because it may still be loading.
    switch (this.state)
    {
    case 1: 
    case 2: 
    case 3: 
    case 4: 
    case 5: 
      Globals.stageC.draw(Globals.screenHolder);
    }
    Globals.saveDataA.draw(Globals.screenHolder);
  }
  
  @Override
  public final void suspend()
  {
    Globals.stageC.setActive(true);
  }
  
  @Override
  public final void startLoading()
  {
    Globals.stageC.reload(Globals.soundPlayer);
    Globals.soundPlayer.start();
  }
  
  @Override
  public final boolean loadStep()
  {
    boolean busy;
    if (Globals.soundPlayer.isActive())
    {
      busy = true;
    }
    else
    {
      // restore runs on every poll once the loader has stopped.
      Globals.stageC.restore();
      busy = false;
    }
    return busy;
  }
}
