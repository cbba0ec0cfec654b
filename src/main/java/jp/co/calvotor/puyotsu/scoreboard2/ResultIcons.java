/*
 * Shows one of four fixed icon rows in the panel's entity list 0, refilling that list on each
 * apply. A row is a list of frame numbers, and sprite i draws the i-th frame on layer delays[i].
 */
package jp.co.calvotor.puyotsu.scoreboard2;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class ResultIcons {
  /**
   * Rows 0, 1 and 3 use one sprite and row 2 uses five, so index must be 0 to 3 and no row may use
   * more than the five sprites.
   */
  private static final int[][] frameIndices = {{ 13 }, { 13 }, { 15, 18, 17, 16, 14 }, { 12 }};
  private static final int[] delays = { 0, 1, 1, 1, 2 };
  private SpriteSheet[] sprites;

  public ResultIcons(ResultPanel root) {
    sprites = new SpriteSheet[5];
    for (int i = 0; i < sprites.length; i++) {
      sprites[i] = new SpriteSheet();
      sprites[i].setSource(root.meshes[0]);
    }
  }

  public final void apply(ResultPanel root, int index) {
    EntityList entities = root.entities[0];
    entities.reset();
    for (int i = 0; i < frameIndices[index].length; i++) {
      SpriteSheet spriteObj = sprites[i];
      int drawId = frameIndices[index][i];
      // delays supplies the layers; row 2's last frame, 14, goes on layer 2.
      int layer = delays[i];
      spriteObj.reset();
      spriteObj.setFrame(drawId);
      spriteObj.setActive(true);
      spriteObj.setVisible(true);
      spriteObj.setOffsetX(0);
      spriteObj.setLayer(layer);
      if (entities != null) {
        entities.add(spriteObj);
      }
    }
  }
}
