/*
 * Owns three ResourceCache layers, a SlotBank with three tables, two entity lists and a
 * FadeController. Loading has two halves: buildCommands pushes a command queue for each layer
 * whose flag is false and gives the cache to the StreamLoader, then after the loader stops
 * buildLayers copies layer 0 into the tables, layer 1 into ImageData and layer 2 into Tables,
 * setting each flag. update reverses this, clearing caches and flags. Entity list 0 holds a matrix
 * sprite drawn by draw2, and list 1 holds the FadeController sprite, drawn by drawTop and
 * drawFade.
 */
package jp.co.calvotor.puyotsu.render;

import jp.co.calvotor.puyotsu.resource.Listener;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.image.ImageData;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;
import jp.co.calvotor.puyotsu.tables.Tables;
import jp.co.calvotor.puyotsu.util.math.Random;

public final class SceneRenderer
  extends SpriteGroup
{
  /**
   * Its length, 2, is the count passed to SpriteGroup, which is why entities[0] and entities[1]
   * exist.
   */
  private static final int[] layerSizes = { 1, 1 };
  private final ResourceCache[] layers = new ResourceCache[3];
  final SlotBank renderer;
  private final PrimaryByteTable trackA;
  private final SecondaryByteTable trackB;
  private final ObjectTable trackC;
  /**
   * Each flag is true once buildLayers has consumed that layer; buildCommands and buildLayers skip
   * flagged layers, and update resets them.
   */
  private boolean layer0Dirty;
  private boolean layer1Dirty;
  private boolean layer2Dirty;
  private SpriteSheet[] matrices;
  private final FadeController helper;
  
  public SceneRenderer(BufferSource bufferSource, Listener listener)
  {
    super(layerSizes.length, layerSizes);
    this.layers[0] = new ResourceCache(listener, 6, 5);
    this.layers[1] = new ResourceCache(listener, 1, 3);
    this.layers[2] = new ResourceCache(listener, 2, 4);
    this.renderer = new SlotBank(2, 3, 1);
    this.trackA = this.renderer.newPrimaryTable();
    this.trackB = this.renderer.newSecondaryTable();
    this.trackC = this.renderer.newObjectTable();
    // Buffer 0 of the BufferSource is this SlotBank, the same one the matrix sprites read from.
    bufferSource.setBuffer(0, this.renderer);
    this.layer0Dirty = false;
    this.layer1Dirty = false;
    this.layer2Dirty = false;
    this.matrices = new SpriteSheet[2];
    for (int i = 0; i < 2; i++)
    {
      this.matrices[i] = new SpriteSheet();
      this.matrices[i].setSource(this.renderer);
    }
    // Created last because the FadeController constructor reads renderer.
    this.helper = new FadeController(this);
  }
  
  /**
   * One call covers all three layers, because buildLayers already skips each layer whose flag is
   * set.
   */
  public final void rebuildIfDirty()
  {
    for (int i = 0; i < this.layers.length; i++) {
      if (this.layers[i].hasCommands())
      {
        buildLayers();
        break;
      }
    }
  }
  
  /**
   * Only caches that still hold commands are queued, so a partial reload fetches only what is
   * missing.
   */
  public final void collectSprites(StreamLoader loader)
  {
    for (int i = 0; i < this.layers.length; i++) {
      if (this.layers[i].hasCommands()) {
        loader.enqueue(this.layers[i]);
      }
    }
  }
  
  public final void update(boolean force)
  {
    EntityList entityList = this.entities[0];
    entityList.reset();
    // The tables are cleared only if layer 0 was built, but layer 0's cache is cleared every time.
    if (this.layer0Dirty)
    {
      this.trackC.clearAll();
      this.trackB.clearAll();
      this.trackA.clearAll();
    }
    this.layers[0].clear(force);
    this.layer0Dirty = false;
    if (this.layer1Dirty)
    {
      this.layers[1].clear(force);
      this.layer1Dirty = false;
    }
    if (this.layer2Dirty)
    {
      this.layers[2].clear(force);
      this.layer2Dirty = false;
    }
  }
  
  /**
   * Not a pure query: each call moves the fade state machine one step.
   */
  public final boolean isInState(int mode)
  {
    return this.helper.updateMode(this, mode);
  }
  
  public final void buildLayers()
  {
    ResourceCache cache;
    byte[] data;
    if (!this.layer0Dirty)
    {
      cache = this.layers[0];
      // Layer 0 is split across all three SlotBank tables, so each table depends on this cache's
      // layout.
      this.trackA.copyFrom(0, cache, 0, 2);
      this.trackB.copyFrom(0, cache, 2, 3);
      this.trackC.copyFrom(0, cache, 5, 1);
      this.layer0Dirty = true;
    }
    if (!this.layer1Dirty)
    {
      data = (byte[])this.layers[1].get(0);
      ImageData.load(data);
      this.layer1Dirty = true;
    }
    if (!this.layer2Dirty)
    {
      cache = this.layers[2];
      // Entry 0 goes to Tables.loadD and entry 1 to Tables.loadE; the order matters.
      data = (byte[])cache.get(0);
      Tables.loadD(data);
      data = (byte[])cache.get(1);
      Tables.loadE(data);
      this.layer2Dirty = true;
    }
  }
  
  /**
   * getCommands(true) gives each unbuilt layer's queue, which receives a fixed command list ending
   * in push(8192, 0); built layers are neither queued nor reloaded.
   */
  public final void buildCommands(StreamLoader loader)
  {
    Object queue;
    if (!this.layer0Dirty)
    {
      queue = this.layers[0].getCommands(true);
      ((CommandQueue)queue).push(4096, 1);
      ((CommandQueue)queue).push(12288, 2);
      ((CommandQueue)queue).push(12288, 3);
      ((CommandQueue)queue).push(12545, 1);
      ((CommandQueue)queue).push(8192, 0);
      loader.enqueue(this.layers[0]);
    }
    if (!this.layer1Dirty)
    {
      queue = this.layers[1].getCommands(true);
      ((CommandQueue)queue).push(4096, 2);
      ((CommandQueue)queue).push(12288, 1);
      ((CommandQueue)queue).push(8192, 0);
      loader.enqueue(this.layers[1]);
    }
    if (!this.layer2Dirty)
    {
      queue = this.layers[2].getCommands(true);
      ((CommandQueue)queue).push(4096, 3);
      ((CommandQueue)queue).push(12288, 2);
      ((CommandQueue)queue).push(8192, 0);
      loader.enqueue(this.layers[2]);
    }
  }
  
  public final void draw2(Canvas canvas)
  {
    canvas.setClip();
    this.entities[0].draw(canvas);
    canvas.end();
  }
  
  /**
   * Resetting first leaves matrices[0] as the only entity in list 0.
   */
  public final void updateMatrices()
  {
    EntityList entityList = this.entities[0];
    entityList.reset();
    SpriteSheet spriteSheet = this.matrices[0];
    spriteSheet.reset();
    // picks one of two patterns at random
    spriteSheet.setFrame(Random.nextInt(2) == 0 ? 0 : 1);
    spriteSheet.setActive(false);
    entityList.add(spriteSheet);
  }
  
  public final void drawFade(Canvas canvas)
  {
    this.helper.drawOverlay(this, canvas);
  }
  
  public final void prepareOverlay()
  {
    this.helper.prepareLayer(this);
  }
  
  public final void drawTop(Canvas canvas)
  {
    FadeController controller = this.helper;
    // Unlike drawFade, this ignores the fade mode and depends only on layer 0 being built.
    if (SceneRenderer.this.layer0Dirty)
    {
      EntityList entityList = SceneRenderer.this.entities[1];
      entityList.tick();
      entityList.draw(canvas);
    }
  }
  
  public final void fadeIn()
  {
    this.helper.startFadeIn();
  }
  
  public final void clearMatrix()
  {
    this.helper.clearMatrix();
  }
  
  public final void fadeOut()
  {
    this.helper.startFadeOut();
  }
}
