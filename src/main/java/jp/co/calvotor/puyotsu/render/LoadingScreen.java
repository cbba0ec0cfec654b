/*
 * Runs the first full load of renderer resources and save data as a Stage, and a shorter reload
 * through startLoading and loadStep. update goes from state 0 (queue commands, start the
 * StreamLoader) to state 1 (poll until the loader stops, then build layers and load settings,
 * ranking and continue slots) and rests in state 2. loadStep only collects pending sprites and
 * rebuilds layers, and finish draws the fade overlay only once both paths have reached 2.
 */
package jp.co.calvotor.puyotsu.render;

import jp.co.calvotor.puyotsu.locallibrary.scene.Stage;
import jp.co.calvotor.puyotsu.game.Tag;
import jp.co.calvotor.puyotsu.ranking.SaveSlots;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Does one full load on first entry. After a reload it does a partial load while loadStep is
 * polled.
 */
public final class LoadingScreen
  implements Stage
{
  /**
   * Passed to enqueueLoad when loading ends; only begin changes it, to 1.
   */
  private int phase;
  /**
   * 0 starts the load, 1 polls the loader, 2 means the full load is done.
   */
  private int state;
  private int subPhase;
  
  @Override
  public final void enter()
  {
    this.state = 0;
  }
  
  @Override
  public final void update(boolean active)
  {
    switch (this.state)
    {
    case 0: 
      Globals.sceneRenderer.buildCommands(Globals.streamLoader);
      Globals.streamLoader.start();
      this.state = 1;
      break;
    case 1: 
      if (!Globals.streamLoader.isActive())
      {
        Globals.sceneRenderer.buildLayers();
        Globals.settings.load();
        Tag tag = Globals.tag;
        SaveSlots slots = Globals.saveSlots;
        // Rows 0, 1 and 2 of rankingRows are each filled from the save slot of the same number.
        SaveSlots.loadSlot(0, Globals.rankingRows[0]);
        slots = Globals.saveSlots;
        SaveSlots.loadSlot(1, Globals.rankingRows[1]);
        slots = Globals.saveSlots;
        SaveSlots.loadSlot(2, Globals.rankingRows[2]);
        Globals.continueSlots.loadAll();
        Globals.sceneRenderer.prepareOverlay();
        Globals.sceneRenderer.updateMatrices();
        // phase is 0 unless begin ran before loading finished.
        Globals.sceneManager.enqueueLoad(this.phase);
        this.state = 2;
        // subPhase 2 means fully loaded and enables finish.
        this.subPhase = 2;
      }
      break;
    }
  }
  
  @Override
  public final void exit()
  {
    // False here and true in suspend is passed through to the clearing of the renderer's resource
    // caches.
    Globals.sceneRenderer.update(false);
    System.gc();
  }
  
  @Override
  public final void restore() {}
  
  @Override
  public final void render()
  {
    Globals.canvas.fill(-16777216);
  }
  
  @Override
  public final void suspend()
  {
    Globals.sceneRenderer.update(true);
  }
  
  @Override
  public final void startLoading()
  {
    this.subPhase = 0;
  }
  
  @Override
  public final boolean loadStep()
  {
    boolean busy = false;
    // Before the full load has finished, loadStep sends update back to state 0 so the whole load
    // runs again, and reports not busy.
    if (this.state != 2)
    {
      this.state = 0;
      busy = false;
    }
    else
    {
      // startLoading sets subPhase 0. The partial load starts, is polled until the loader stops,
      // then reaches 2, where this returns false.
      switch (this.subPhase)
      {
      case 0: 
        Globals.sceneRenderer.collectSprites(Globals.streamLoader);
        Globals.streamLoader.start();
        this.subPhase = 1;
        busy = true;
        break;
      case 1: 
        if (Globals.streamLoader.isActive())
        {
          busy = true;
        }
        else
        {
          // Rebuilds only if some cache still holds commands; layers built during the full load
          // are skipped.
          Globals.sceneRenderer.rebuildIfDirty();
          Globals.sceneRenderer.prepareOverlay();
          this.subPhase = 2;
        }
        break;
      }
    }
    return busy;
  }
  
  @Override
  public final void begin()
  {
    this.phase = 1;
  }
  
  @Override
  public final void finish()
  {
    // Both the full load and any partial reload must be complete, or the overlay could draw before
    // its sprite is set up.
    if ((this.state >= 2) && (this.subPhase >= 2)) {
      Globals.sceneRenderer.drawFade(Globals.canvas);
    }
  }
}
