/*
 * Builds the end-of-round bonus summary: a title sprite, a multiplier sprite and five number
 * sprites that move together along a path stored in the shared mesh's secondary tables. start
 * loads the values and frames, then layout places every sprite from the current step held in
 * index. advance moves index one step per call, and isDone reports when index has reached the last
 * frame of counterSprite. layout must be called after each advance for the movement to show.
 */
package jp.co.calvotor.puyotsu.scoreboard2;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.sprite.NumberSprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class BonusDisplay {
  private SpriteSheet titleSprite;
  private NumberSprite scoreDigits;
  private NumberSprite chainDigits;
  private NumberSprite comboDigits;
  private NumberSprite timeDigits;
  private NumberSprite bonusDigits;
  private SpriteSheet multiplierSprite;
  /**
   * This sprite is not added to the entity list, so it is never drawn; it supplies the mesh source
   * for layout and the frame count that caps index.
   */
  private SpriteSheet counterSprite;
  /**
   * Current step along the path; it is 0 after construction and after start, and advance caps it
   * at counterSprite's frame count minus one.
   */
  private int index;

  public BonusDisplay(ResultPanel root, EntityList entities) {
    titleSprite = new SpriteSheet();
    scoreDigits = new NumberSprite();
    chainDigits = new NumberSprite();
    comboDigits = new NumberSprite();
    timeDigits = new NumberSprite();
    bonusDigits = new NumberSprite();
    multiplierSprite = new SpriteSheet();
    counterSprite = new SpriteSheet();
    titleSprite.setSource(root.meshes[0]);
    scoreDigits.setSource(root.meshes[0]);
    chainDigits.setSource(root.meshes[0]);
    comboDigits.setSource(root.meshes[0]);
    timeDigits.setSource(root.meshes[0]);
    bonusDigits.setSource(root.meshes[0]);
    multiplierSprite.setSource(root.meshes[0]);
    counterSprite.setSource(root.meshes[0]);
    entities.add(titleSprite);
    entities.add(scoreDigits);
    entities.add(chainDigits);
    entities.add(comboDigits);
    entities.add(timeDigits);
    entities.add(bonusDigits);
    entities.add(multiplierSprite);
    index = 0;
  }

  /**
   * Shared setup for the sheet sprites: it sets the frame, leaves the sprite inactive and passes
   * offsetX as the position argument, so the multiplier sprite gets multiplier - 1 here.
   */
  private static void setupSprite(SpriteSheet sprite, int frame, boolean visible, int offsetX, int layer) {
    sprite.reset();
    sprite.setFrame(frame);
    sprite.setActive(false);
    sprite.setVisible(visible);
    sprite.setPosition(offsetX);
    sprite.setLayer(layer);
  }

  private static void setupDigits(NumberSprite digits, int value) {
    // The digit count is the decimal length, and a leading minus sign counts too; 1234 gives 4,
    // which setup uses to size the number display.
    int digitCount = Integer.toString(value).length();
    digits.reset();
    digits.setup(10, -1, 0, digitCount, 8);
    digits.setLayer(4);
    digits.clampPosition(value);
  }

  public final void layout() {
    SpriteSheet counter = counterSprite;
    Sprite drawPos = new Sprite();
    Sprite framePos = new Sprite();
    // Table 1 holds the anchor path, and its entry at index gives the title's offset; every other
    // sprite is placed relative to this anchor.
    SpriteSheet.getFrameBoundsOrEmpty(framePos, counter.getSource().getSecondary(1), index);
    titleSprite.setOffset(framePos.x, framePos.y);
    SpriteSheet.getFrameBoundsOrEmpty(drawPos, counter.getSource().getSecondary(4), 0);
    multiplierSprite.setOffset(drawPos.x + framePos.x, drawPos.y + framePos.y);
    byte[] dataBuf = counter.getSource().getSecondary(5);
    SpriteSheet.getFrameBoundsOrEmpty(drawPos, dataBuf, 0);
    // Table 5 holds one slot per number sprite, in the order score, chain, combo, time, bonus, and
    // each digit block gets an extra 8,8 inset; slot (10,20) with anchor (30,0) puts the digits at
    // (48,28).
    scoreDigits.setOffset(drawPos.x + framePos.x + 8, drawPos.y + framePos.y + 8);
    SpriteSheet.getFrameBoundsOrEmpty(drawPos, dataBuf, 1);
    chainDigits.setOffset(drawPos.x + framePos.x + 8, drawPos.y + framePos.y + 8);
    SpriteSheet.getFrameBoundsOrEmpty(drawPos, dataBuf, 2);
    comboDigits.setOffset(drawPos.x + framePos.x + 8, drawPos.y + framePos.y + 8);
    SpriteSheet.getFrameBoundsOrEmpty(drawPos, dataBuf, 3);
    timeDigits.setOffset(drawPos.x + framePos.x + 8, drawPos.y + framePos.y + 8);
    SpriteSheet.getFrameBoundsOrEmpty(drawPos, dataBuf, 4);
    bonusDigits.setOffset(drawPos.x + framePos.x + 8, drawPos.y + framePos.y + 8);
  }

  public final void start(int score, int time, int combo, int deathCount, int streak, int multiplier) {
    index = 0;
    byte titleFrame = 11;
    boolean visible = true;
    int offsetX = 0;
    int layer = 4;
    setupSprite(titleSprite, titleFrame, visible, offsetX, layer);
    setupDigits(scoreDigits, score);
    // Arguments are routed by position: the time argument goes to chainDigits and deathCount goes
    // to timeDigits.
    setupDigits(chainDigits, time);
    setupDigits(comboDigits, combo);
    setupDigits(timeDigits, deathCount);
    setupDigits(bonusDigits, streak);
    byte multFrame = 7;
    visible = true;
    offsetX = multiplier - 1;
    layer = 4;
    setupSprite(multiplierSprite, multFrame, visible, offsetX, layer);
    byte counterFrame = 1;
    visible = false;
    offsetX = 0;
    layer = 0;
    // Hidden and on layer 0; only its frame count matters, because that count drives isDone.
    setupSprite(counterSprite, counterFrame, visible, offsetX, layer);
    // Positions are computed at once, so the first drawn frame already uses step 0.
    layout();
  }

  public final boolean isDone() {
    // True once index reaches the final frame; advance stops there, so it stays true afterwards.
    return index >= (counterSprite.getFrameCount() - 1);
  }

  public final void advance() {
    if (index < (counterSprite.getFrameCount() - 1)) {
      index++;
    }
  }
}
