/*
 * Moves one sprite along a path of positions read from secondary table 0 of the shared mesh, one
 * step per advance. reset rewinds to step 0 and places the sprite, layout must follow advance to
 * apply the new position, and isFinished fires at step 58.
 */
package jp.co.calvotor.puyotsu.scoreboard2;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class CounterTicker {
  private SpriteSheet sprite;
  /**
   * Never drawn; it gives the mesh source and the frame count that caps counter.
   */
  private SpriteSheet valueSprite;
  private int counter;

  public CounterTicker(ResultPanel root, EntityList entities) {
    sprite = new SpriteSheet();
    valueSprite = new SpriteSheet();
    sprite.setSource(root.meshes[0]);
    valueSprite.setSource(root.meshes[0]);
    entities.add(sprite);
    counter = 0;
  }

  private static void setupSprite(SpriteSheet sprite, int frame, boolean visible, int layer) {
    sprite.reset();
    sprite.setFrame(frame);
    sprite.setActive(false);
    sprite.setVisible(visible);
    sprite.setOffsetX(0);
    sprite.setLayer(layer);
  }

  public final void reset() {
    counter = 0;
    byte spriteFrame = 9;
    boolean visible = true;
    int layer = 4;
    setupSprite(sprite, spriteFrame, visible, layer);
    byte valueFrame = 0;
    visible = false;
    layer = 0;
    setupSprite(valueSprite, valueFrame, visible, layer);
    layout();
  }

  public final void layout() {
    SpriteSheet valueObj = valueSprite;
    Sprite drawPos = new Sprite();
    SpriteSheet.getFrameBoundsOrEmpty(drawPos, valueObj.getSource().getSecondary(0), counter);
    sprite.setOffset(drawPos.x, drawPos.y);
  }

  public final boolean isFinished() {
    // Exact comparison; nothing here stops the counter, since only advance caps it at
    // valueSprite's frame count minus one.
    return counter == 58;
  }

  public final void advance() {
    if (counter < valueSprite.getFrameCount() - 1) {
      counter++;
    }
  }
}
