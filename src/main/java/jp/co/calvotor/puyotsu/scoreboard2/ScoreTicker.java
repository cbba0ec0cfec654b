/*
 * One row of the results list: a label sprite moves along a path from the shared mesh, while two
 * marker sprites and two number sprites follow it at fixed relative offsets. start sets the frames
 * and values and places everything at step 0. Each advance moves one step, placeSprites must be
 * called to show it, and isDone reports step 71. The controller reuses the same four instances for
 * later records by calling start again, and hide blanks a row until then.
 */
package jp.co.calvotor.puyotsu.scoreboard2;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.sprite.NumberSprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class ScoreTicker {
  private SpriteSheet labelSprite;
  private SpriteSheet hiScoreSprite;
  private SpriteSheet bonusSprite;
  private NumberSprite scoreDigits;
  private NumberSprite levelDigits;
  /**
   * Never drawn; it supplies the mesh source and the frame count that caps frame.
   */
  private SpriteSheet counterSprite;
  /**
   * Current step on the path; it returns to 0 on each start.
   */
  private int frame;
  private int value;

  public ScoreTicker(ResultPanel root, EntityList entities) {
    labelSprite = new SpriteSheet();
    hiScoreSprite = new SpriteSheet();
    bonusSprite = new SpriteSheet();
    scoreDigits = new NumberSprite();
    levelDigits = new NumberSprite();
    counterSprite = new SpriteSheet();
    labelSprite.setSource(root.meshes[0]);
    hiScoreSprite.setSource(root.meshes[0]);
    bonusSprite.setSource(root.meshes[0]);
    scoreDigits.setSource(root.meshes[0]);
    levelDigits.setSource(root.meshes[0]);
    counterSprite.setSource(root.meshes[0]);
    entities.add(labelSprite);
    entities.add(hiScoreSprite);
    entities.add(bonusSprite);
    entities.add(scoreDigits);
    entities.add(levelDigits);
    frame = 0;
    value = 0;
  }

  private static void setupSprite(SpriteSheet sprite, int frame, boolean visible, int offsetX, int layer) {
    sprite.reset();
    sprite.setFrame(frame);
    sprite.setActive(false);
    sprite.setVisible(visible);
    sprite.setPosition(offsetX);
    sprite.setLayer(layer);
  }

  public final void placeSprites() {
    SpriteSheet counter = counterSprite;
    Sprite drawPos = new Sprite();
    Sprite framePos = new Sprite();
    // Table 0 holds the label path, read at the current step; every other sprite is offset from
    // this anchor.
    SpriteSheet.getFrameBoundsOrEmpty(framePos, counter.getSource().getSecondary(0), frame);
    labelSprite.setOffset(framePos.x, framePos.y);
    byte[] dataBuf = counter.getSource().getSecondary(2);
    SpriteSheet.getFrameBoundsOrEmpty(drawPos, dataBuf, 0);
    bonusSprite.setOffset(drawPos.x + framePos.x, drawPos.y + framePos.y);
    SpriteSheet.getFrameBoundsOrEmpty(drawPos, dataBuf, 1);
    hiScoreSprite.setOffset(drawPos.x + framePos.x, drawPos.y + framePos.y);
    dataBuf = counter.getSource().getSecondary(3);
    SpriteSheet.getFrameBoundsOrEmpty(drawPos, dataBuf, 0);
    // Number sprites sit 8,4 past their table 3 slot; slot (40,2) with anchor (0,100) gives
    // (48,106).
    scoreDigits.setOffset(drawPos.x + framePos.x + 8, drawPos.y + framePos.y + 4);
    SpriteSheet.getFrameBoundsOrEmpty(drawPos, dataBuf, 1);
    levelDigits.setOffset(drawPos.x + framePos.x + 8, drawPos.y + framePos.y + 4);
  }

  public final void start(int index, int count, int score, int level) {
    frame = 0;
    byte labelFrame = 9;
    boolean visible = true;
    int offsetX = 1;
    int layer = 4;
    setupSprite(labelSprite, labelFrame, visible, offsetX, layer);
    byte hiScoreFrame = 7;
    visible = true;
    // Marker positions come from the data: count - 1 for the first marker and the record index for
    // the second, so a count of 1 uses position 0.
    offsetX = count - 1;
    layer = 4;
    setupSprite(hiScoreSprite, hiScoreFrame, visible, offsetX, layer);
    byte bonusFrame = 6;
    visible = true;
    offsetX = index;
    layer = 4;
    setupSprite(bonusSprite, bonusFrame, visible, offsetX, layer);
    int scoreDigit = Integer.toString(score).length();
    NumberSprite scoreSprite = scoreDigits;
    scoreSprite.reset();
    // Digit width follows the decimal length, so 17500 gives 5 digits; the level is sized the same
    // way.
    scoreSprite.setup(8, -1, 0, scoreDigit, 8);
    scoreSprite.setLayer(4);
    scoreSprite.clampPosition(score);
    int levelDigit = Integer.toString(level).length();
    NumberSprite levelSprite = levelDigits;
    levelSprite.reset();
    levelSprite.setup(8, -1, 0, levelDigit, 8);
    levelSprite.setLayer(4);
    levelSprite.clampPosition(level);
    byte counterFrame = 0;
    visible = false;
    offsetX = 0;
    layer = 0;
    setupSprite(counterSprite, counterFrame, visible, offsetX, layer);
    placeSprites();
    // Records which record this ticker was started for.
    value = index;
  }

  public final boolean isDone() {
    // advance caps frame at counterSprite's frame count minus one, and this exact check is the
    // only completion test.
    return frame == 71;
  }

  public final void hide() {
    // counterSprite is left out because it is already hidden and was never added for drawing.
    labelSprite.setVisible(false);
    hiScoreSprite.setVisible(false);
    bonusSprite.setVisible(false);
    scoreDigits.setVisible(false);
    levelDigits.setVisible(false);
  }

  public final void advance() {
    if (frame < counterSprite.getFrameCount() - 1) {
      frame++;
    }
  }
}
