package jp.co.calvotor.puyotsu.battle.stage;

import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.resource.Listener;

/**
 * Stage renderer built from five entity lists and three slot banks.
 * <p>
 * Each slot bank has its own {@link ResourceCache} whose loaded data fills the bank's
 * primary, secondary and object tables. The entity lists are filled by a {@link Header}
 * (list 0) and a {@link Footer} (lists 1, 3 and 4).
 * </p>
 * <p>
 * Clients use:
 * </p>
 * <ul>
 *   <li>{@link #start()} -- initialize all sprites.</li>
 *   <li>{@link #drawStage(Canvas)} -- draw the entity lists.</li>
 *   <li>{@link #setStage(int)} -- update the footer's frames.</li>
 *   <li>{@link #release()} -- activate and show entity list 4.</li>
 * </ul>
 */
public final class GameStage extends SpriteGroup {

  /**
   * Per-bank slot counts: primary, secondary and object entries for each of the three banks.
   */
  static final int[][] LAYOUTS = {
      { 1, 2, 1 },
      { 2, 8, 2 },
      { 1, 5, 1 }
  };

  /** Buffer index under which each bank is registered with the buffer source. */
  static final int[] WIDTHS = { 1, 8, 2 };

  /** Per-bank values sent with command 4096. */
  static final int[] COLORS = { 11000, 13200, 11001 };

  /** Sizes of the five entity lists. */
  private static final int[] DEFAULT_SIZES = { 1, 2, 1, 1, 1 };

  /** The three caches from which the banks' tables are filled. */
  private final ResourceCache[] buffers = new ResourceCache[3];

  /** The three SlotBanks. */
  final SlotBank[] parts = new SlotBank[3];

  /** The primary table of each bank. */
  private final PrimaryByteTable[] shapes = new PrimaryByteTable[3];

  /** The secondary table of each bank. */
  private final SecondaryByteTable[] boxes = new SecondaryByteTable[3];

  /** The object table of each bank. */
  private final ObjectTable[] frames = new ObjectTable[3];

  /** Whether the tables have been filled by {@link #rebuild()}; cleared by {@link #invalidate(boolean)}. */
  private boolean dirty;

  /** The header that fills entity list 0. */
  private Header controller;

  /** The footer that fills entity lists 1, 3 and 4. */
  private Footer panel;

  /**
   * Constructor.
   * <p>
   * Allocates three caches, each matched with a SlotBank of the same size, and
   * registers the banks with the buffer source. All entity lists start inactive.
   * </p>
   *
   * @param source the buffer source
   * @param listener the listener passed to the caches
   */
  public GameStage(BufferSource source, Listener listener) {
    // This creates five entity lists sized by DEFAULT_SIZES.
    super(5, DEFAULT_SIZES);

    for (int i = 0; i < 3; i++) {
      // Each cache holds the bank's total slot count; bank 1 has 2 + 8 + 2 = 12 entries.
      this.buffers[i] = new ResourceCache(listener,
          LAYOUTS[i][0] + LAYOUTS[i][1] + LAYOUTS[i][2], 5);
      this.parts[i] = new SlotBank(LAYOUTS[i][0],
          LAYOUTS[i][1],
          LAYOUTS[i][2]);
      this.shapes[i] = this.parts[i].newPrimaryTable();
      this.boxes[i] = this.parts[i].newSecondaryTable();
      this.frames[i] = this.parts[i].newObjectTable();
      // Bank i is registered under WIDTHS[i], so banks 0, 1 and 2 go to indices 1, 8 and 2.
      source.setBuffer(WIDTHS[i], this.parts[i]);
    }

    for (int i = 0; i < 5; i++) {
      entities[i].setActive(false);
    }

    // The tables start unfilled, so the first render queues loads and the first rebuild fills
    // them.
    this.dirty = false;
    this.controller = new Header(this);
    this.panel = new Footer(this);
  }

  /**
   * Returns a rectangle from the footer.
   *
   * @param i the index of the point to return
   * @return the rectangle, or null if the footer provides none
   */
  public final Sprite getPoint(int i) {
    return this.panel.getImage(i);
  }

  /**
   * Fills each bank's primary, secondary and object tables from consecutive entries of
   * its cache, unless they are already filled.
   */
  public final void rebuild() {
    // Once the tables are filled, further calls do nothing until invalidate clears the flag.
    if (!this.dirty) {
      for (int i = 0; i < 3; i++) {
        int offset = 0;
        final int tileCount = LAYOUTS[i][0];

        // The tables read consecutive cache entries in the order primary, secondary, object. For
        // bank 1 these are entries 0-1, 2-9 and 10-11.
        this.shapes[i].copyFrom(0, this.buffers[i], offset, tileCount);
        offset += tileCount;
        final int detailCount = LAYOUTS[i][1];
        this.boxes[i].copyFrom(0, this.buffers[i], offset, detailCount);
        offset += detailCount;
        final int objectCount = LAYOUTS[i][2];
        this.frames[i].copyFrom(0, this.buffers[i], offset, objectCount);
      }

      this.dirty = true;
    }
  }

  /**
   * Unless the tables are filled, clears everything, queues the load commands on each
   * cache and hands the caches to the loader.
   *
   * @param loader the stream loader to receive the caches
   */
  public final void render(StreamLoader loader) {
    if (!this.dirty) {
      // Tables and caches are cleared before new commands are queued, so stale entries are not
      // mixed with the new load.
      invalidate(false);

      for (int i = 0; i < 3; i++) {
        CommandQueue queue = buffers[i].getCommands(true);

        queue.push(4096, COLORS[i]);

        // The three count commands follow the order in which rebuild reads the cache: primary,
        // secondary, object.
        queue.push(12288, LAYOUTS[i][0]);

        queue.push(12288, LAYOUTS[i][1]);

        queue.push(12545, LAYOUTS[i][2]);

        queue.push(8192, 0);

        loader.enqueue(buffers[i]);
      }
    }
  }

  /**
   * Clears all tables and caches.
   *
   * @param flag passed on to each cache's clear
   */
  public final void invalidate(boolean flag) {
    for (int i = 0; i < 3; i++) {
      this.shapes[i].clearAll();
      this.boxes[i].clearAll();
      this.frames[i].clearAll();
      this.buffers[i].clear(flag);
    }

    this.dirty = false;
  }

  /**
   * Calls {@link #rebuild()} for each cache that has commands.
   */
  public final void refreshIfDirty() {
    for (int i = 0; i < 3; i++) {
      if (this.buffers[i].hasCommands()) {
        // rebuild covers all three banks, so one cache with commands triggers a full rebuild.
        // Later iterations then do nothing because the tables are already filled.
        rebuild();
      }
    }
  }

  /**
   * Passes the state to the footer.
   *
   * @param state the state
   */
  public final void setStage(int state) {
    this.panel.setState(state);
  }

  /**
   * Hands each cache that has commands to the loader.
   *
   * @param loader the stream loader
   */
  public final void renderDirty(StreamLoader loader) {
    for (int i = 0; i < 3; i++) {
      if (this.buffers[i].hasCommands()) {
        loader.enqueue(this.buffers[i]);
      }
    }
  }

  /**
   * Draws the entity lists onto the canvas.
   * <p>
   * List 0 is drawn at offset Y = -200, the rest at offset Y = 0. Lists 1 and 3 are
   * drawn in an order chosen by {@link Footer#isFinished()}, then lists 2 and 4.
   * </p>
   *
   * @param canvas the canvas to draw on
   */
  public final void drawStage(Canvas canvas) {
    // List 0 is drawn 200 pixels up, and the offset is set back to 0 before the remaining lists.
    canvas.setDepth(-200);
    this.entities[0].draw(canvas);

    canvas.setDepth(0);
    // isFinished holds once footer sprite 3 shows frame 3, which setStage sets for state 4. Of
    // lists 1 and 3, the one drawn second is painted after the other.
    if (this.panel.isFinished()) {
      this.entities[1].draw(canvas);
      this.entities[3].draw(canvas);
    } else {
      this.entities[3].draw(canvas);
      this.entities[1].draw(canvas);
    }

    this.entities[2].draw(canvas);
    this.entities[4].draw(canvas);
  }

  /**
   * Initializes the header and footer sprites.
   */
  public final void start() {
    // Both the header and the footer reset the lists they fill, so calling start again rebuilds
    // lists 0, 1, 3 and 4 from scratch.
    this.controller.refresh(this);
    this.panel.setup(this);
  }

  /**
   * Activates and shows entity list 4.
   */
  public final void release() {
    Footer footer = this.panel;
    Footer.configureSlots(entities);
  }

  /**
   * Whether the footer's sprite 4 is shown.
   *
   * @return the footer's {@link Footer#isDone()} result
   */
  public final boolean isDone() {
    // The result is footer sprite 4's shown state, the sprite setup places in list 4.
    return this.panel.isDone();
  }
}
