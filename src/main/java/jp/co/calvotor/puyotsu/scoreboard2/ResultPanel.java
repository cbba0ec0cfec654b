/*
 * Result screen panel: it owns one mesh split into three segments, loads that mesh's data through
 * a resource cache, and draws four entity lists filled by the icon rows and the controller.
 * buildBuffer queues load commands, uploadVertices copies the loaded data into the mesh tables
 * once, and resetParts clears them so they can be loaded again. The dirty flag links these steps.
 * advance sets up an icon row and restarts the controller, after which isFinished is polled each
 * frame.
 */
package jp.co.calvotor.puyotsu.scoreboard2;

import jp.co.calvotor.puyotsu.resource.Listener;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.ObjectTable;
import jp.co.calvotor.puyotsu.locallibrary.render.PrimaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.SecondaryByteTable;
import jp.co.calvotor.puyotsu.locallibrary.render.SlotBank;
import jp.co.calvotor.puyotsu.locallibrary.group.SpriteGroup;
import jp.co.calvotor.puyotsu.loader.CommandQueue;
import jp.co.calvotor.puyotsu.loader.ResourceCache;
import jp.co.calvotor.puyotsu.loader.StreamLoader;

public final class ResultPanel extends SpriteGroup {
  /**
   * Segment lengths for the three tables, in order; their sum, 25, sizes the cache.
   */
  static final int[][] segmentSizes = {{2, 19, 4}};
  static final int[] positions = { 25 };
  static final int[] scoreValues = { 17500 };
  private static final int[] layout = { 5, 1, 20, 7 };
  private final ResourceCache[] buffers;
  /**
   * Shared with the sprite classes, which read their position paths from its secondary tables.
   */
  final SlotBank[] meshes;
  private final PrimaryByteTable[] positionParts;
  private final SecondaryByteTable[] texCoordParts;
  private final ObjectTable[] colorParts;
  /**
   * False until the loaded data is copied into the tables; while true, it blocks both a second
   * copy and a reload until resetParts clears it.
   */
  private boolean dirty;
  private ResultIcons iconRows;
  private ResultController controller;

  public ResultPanel(BufferSource bufferSrc, Listener listener) {
    super(4, layout);
    buffers = new ResourceCache[1];
    meshes = new SlotBank[1];
    positionParts = new PrimaryByteTable[1];
    texCoordParts = new SecondaryByteTable[1];
    colorParts = new ObjectTable[1];
    for (int i = 0; i <= 0; i++) {
      buffers[0] = new ResourceCache(listener, segmentSizes[0][0] + segmentSizes[0][1] + segmentSizes[0][2], 5);
      meshes[0] = new SlotBank(segmentSizes[0][0], segmentSizes[0][1], segmentSizes[0][2]);
      positionParts[0] = meshes[0].newPrimaryTable();
      texCoordParts[0] = meshes[0].newSecondaryTable();
      colorParts[0] = meshes[0].newObjectTable();
      bufferSrc.setBuffer(positions[0], meshes[0]);
    }
    for (int i = 0; i < 4; i++)
      entities[i].setActive(false);
    dirty = false;
    iconRows = new ResultIcons(this);
    controller = new ResultController();
  }

  public final void uploadVertices() {
    if (!dirty) {
      int s1 = segmentSizes[0][0];
      positionParts[0].copyFrom(0, buffers[0], 0, s1);
      // Segments are packed back to back: the first table takes 0 and 1, the second 2 to 20, and
      // the third 21 to 24.
      int offset = s1 + 0;
      int s2 = segmentSizes[0][1];
      texCoordParts[0].copyFrom(0, buffers[0], offset, s2);
      int s3 = segmentSizes[0][2];
      colorParts[0].copyFrom(0, buffers[0], offset + s2, s3);
      dirty = true;
    }
  }

  public final void advance(int frame) {
    iconRows.apply(this, frame);
    // The controller is rebuilt on every call, so all tickers restart from the current play
    // record.
    controller.init(this);
  }

  public final void resetParts(int index, boolean flush) {
    // -1 clears every slot; any other index must be a valid slot, and slot 0 is the only one.
    if (index == -1) {
      for (int i = 0; i <= 0; i++) {
        positionParts[0].clearAll();
        texCoordParts[0].clearAll();
        colorParts[0].clearAll();
        buffers[0].clear(flush);
      }
    } else {
      positionParts[index].clearAll();
      texCoordParts[index].clearAll();
      colorParts[index].clearAll();
      buffers[index].clear(flush);
    }
    // After clearing, the data must be loaded again, so this re-enables both buildBuffer and
    // uploadVertices.
    dirty = false;
  }

  public final void buildBuffer(StreamLoader pipeline) {
    if (!dirty) {
      // Clears first, so loading starts from empty tables and an empty cache.
      resetParts(-1, false);
      CommandQueue commands = buffers[0].getCommands(true);
      // Pushes the stored value, then each segment length in mesh order, then one more command
      // with argument 0.
      commands.push(4096, scoreValues[0]);
      commands.push(12288, segmentSizes[0][0]);
      commands.push(12288, segmentSizes[0][1]);
      commands.push(12545, segmentSizes[0][2]);
      commands.push(8192, 0);
      pipeline.enqueue(buffers[0]);
    }
  }

  public final void refreshIfReady() {
    for (int i = 0; i <= 0; i++) {
      if (buffers[0].hasCommands()) {
        uploadVertices();
      }
    }
  }

  public final void drawIfReady(StreamLoader pipeline) {
    for (int i = 0; i <= 0; i++) {
      if (buffers[0].hasCommands()) {
        pipeline.enqueue(buffers[0]);
      }
    }
  }

  @Override
  public final void draw(Canvas canvas) {
    // The icon row draws at depth -100, behind the counter, ticker and bonus lists drawn at depth
    // 0.
    canvas.setDepth(-100);
    entities[0].draw(canvas);
    canvas.setDepth(0);
    entities[1].draw(canvas);
    entities[2].draw(canvas);
    entities[3].draw(canvas);
  }

  public final boolean isFinished() {
    // True while the controller is still animating, and false once the bonus display is done.
    return controller.update();
  }
}
