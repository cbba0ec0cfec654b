package jp.co.calvotor.puyotsu.render;

import jp.co.calvotor.puyotsu.locallibrary.scene.Stage;
import jp.co.calvotor.puyotsu.game.Tag;
import jp.co.calvotor.puyotsu.ranking.SaveSlots;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Does one full load on first entry. After a reload it does a partial load while isReloading is
 * polled.
 */
public final class LoadingScreen
  implements Stage
{
  private int phase;
  private int state;
  private int subPhase;
  
  @Override
  public final void init()
  {
    this.state = 0;
  }
  
  @Override
  public final void update(boolean active)
  {
    switch (this.state)
    {
    case 0: 
      Globals.loadingStage.loadFull(Globals.soundPlayer);
      Globals.soundPlayer.start();
      this.state = 1;
      break;
    case 1: 
      if (!Globals.soundPlayer.isRunning())
      {
        Globals.loadingStage.applyFull();
        Globals.ranking.reseed();
        Tag tag = Globals.storage;
        SaveSlots slots = Globals.rankingTable;
        // Ranking slots 0..2 load in order from the matching rankingRows entries.
        SaveSlots.loadSlot(0, Globals.rankingRows[0]);
        slots = Globals.rankingTable;
        SaveSlots.loadSlot(1, Globals.rankingRows[1]);
        slots = Globals.rankingTable;
        SaveSlots.loadSlot(2, Globals.rankingRows[2]);
        Globals.rankingCell.reset();
        Globals.loadingStage.prepare();
        Globals.loadingStage.begin();
        // phase is 0 unless requestContinue ran before loading finished.
        Globals.systemLoader.notifyLoaded(this.phase);
        this.state = 2;
        // subPhase 2 means fully loaded and enables drawOverlay.
        this.subPhase = 2;
      }
      break;
    }
  }
  
  @Override
  public final void release()
  {
    Globals.loadingStage.setActive(false);
    System.gc();
  }
  
  @Override
  public final void pause() {}
  
  @Override
  public final void draw()
  {
    Globals.screenHolder.fill(-16777216);
  }
  
  @Override
  public final void resume()
  {
    Globals.loadingStage.setActive(true);
  }
  
  @Override
  public final void reload()
  {
    this.subPhase = 0;
  }
  
  @Override
  public final boolean isReloading()
  {
    boolean busy = false;
    // A reload before the first load finished restarts the full load from state 0.
    if (this.state != 2)
    {
      this.state = 0;
      busy = false;
    }
    else
    {
      // reload sets subPhase 0. The partial load starts, is polled until the loader stops, then
      // reaches 2, where this returns false.
      switch (this.subPhase)
      {
      case 0: 
        Globals.loadingStage.loadPartial(Globals.soundPlayer);
        Globals.soundPlayer.start();
        this.subPhase = 1;
        busy = true;
        break;
      case 1: 
        if (Globals.soundPlayer.isRunning())
        {
          busy = true;
        }
        else
        {
          Globals.loadingStage.applyPartial();
          Globals.loadingStage.prepare();
          this.subPhase = 2;
        }
        break;
      }
    }
    return busy;
  }
  
  @Override
  public final void requestContinue()
  {
    this.phase = 1;
  }
  
  @Override
  public final void drawOverlay()
  {
    if ((this.state >= 2) && (this.subPhase >= 2)) {
      Globals.loadingStage.draw(Globals.screenHolder);
    }
  }
}
