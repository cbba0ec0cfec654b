package jp.co.calvotor.puyotsu.battle.hud;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.sprite.MarkerSprite;
import jp.co.calvotor.puyotsu.sprite.NumberSprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * HUD panel built from eight sprite sheets, four number sprites and one marker sprite,
 * all of which are drawn through entity list 21 of the renderer.
 * <p>
 * Call {@code drawFrames} first to clear the list and set up the number sprites, then
 * the other draw methods to add the individual elements.
 * </p>
 */
public final class NextPanel {

  /** Coordinate table handed to the marker sprite. */
  private static final int[][] POSITIONS = {
      { 26, 35 }, { 26, 41 }, { 26, 48 }, { 26, 62 }
  };

  /** Sprite sheets for the panel's frames and labels (slots 0-7). */
  private SpriteSheet[] puyoSprites;

  /** Number sprites for the displayed values (slots 0-3). */
  private NumberSprite[] countSprites;

  /** Marker sprite drawn with frame 377. */
  private MarkerSprite ojamaSprite;

  /**
   * Constructor.
   * Allocates all 8 sprite sheets, 4 number sprites, and the marker sprite.
   *
   * @param renderer the renderer supplying the display reference
   */
  public NextPanel(Renderer renderer) {
    // Array sizes fix the slot ranges used by the draw methods: sheets 0-7 and number sprites 0-3.
    // Every element shares the renderer's display.
    this.puyoSprites = new SpriteSheet[8];
    for (int i = 0; i < 8; i++) {
      this.puyoSprites[i] = new SpriteSheet();
      this.puyoSprites[i].setSource(renderer.display);
    }

    this.countSprites = new NumberSprite[4];
    for (int i = 0; i < 4; i++) {
      this.countSprites[i] = new NumberSprite();
      this.countSprites[i].setSource(renderer.display);
    }

    // The marker sprite receives POSITIONS once, at construction.
    this.ojamaSprite = new MarkerSprite(Globals.audio, POSITIONS);
    this.ojamaSprite.setSource(renderer.display);
  }

  /**
   * Sets the value shown by number sprite 1.
   *
   * @param value the value
   */
  public final void setOjamaCount(int value) {
    // Only the value changes. Sprite 1 is not added to list 21 here, so it appears only after
    // drawCounts has added it with a positive count.
    this.countSprites[1].clampPosition(value);
  }

  /**
   * Clears entity list 21 and sets up the four number sprites without adding them.
   *
   * @param renderer the renderer
   */
  public final void drawFrames(Renderer renderer) {
    // Resetting list 21 drops every element added by the other draw methods, so this must run
    // before them each time the panel is rebuilt.
    renderer.getSprite(21).reset();

    NumberSprite score = this.countSprites[0];
    score.reset();
    // Sprite 0 takes 307 as its second argument. Sprites 1-3 take 313 and differ only in the third
    // argument (0, 1, 2) and the fourth (5, 8, 8).
    score.setup(353, 307, 0, 4, 24);
    score.setLayer(32);

    NumberSprite countNext = this.countSprites[1];
    countNext.reset();
    countNext.setup(353, 313, 0, 5, 24);
    countNext.setLayer(32);

    NumberSprite countRnd = this.countSprites[2];
    countRnd.reset();
    countRnd.setup(353, 313, 1, 8, 24);
    countRnd.setLayer(32);

    NumberSprite countOjama = this.countSprites[3];
    countOjama.reset();
    countOjama.setup(353, 313, 2, 8, 24);
    countOjama.setLayer(32);
  }

  /**
   * Adds the sprite sheets with frames 308 and 306 and number sprite 0, and plays sound 20.
   *
   * @param renderer the renderer
   * @param nextIndex the value shown by number sprite 0
   */
  public final void drawNextPuyo(Renderer renderer, int nextIndex) {
    EntityList entityList = renderer.getSprite(21);

    SpriteSheet nextPuyo = this.puyoSprites[1];
    // Each element is reset and reconfigured on every call. The contains check keeps repeated
    // calls from adding the same sprite to list 21 twice.
    nextPuyo.reset();
    nextPuyo.setFrame(308);
    nextPuyo.setLayer(16);
    if (!entityList.contains(nextPuyo)) {
      entityList.add(nextPuyo);
    }
    // The sound plays on every call, even when sheet 1 was already in the list.
    Globals.audio.playSe(20);

    SpriteSheet afterNextPuyo = this.puyoSprites[2];
    afterNextPuyo.reset();
    afterNextPuyo.setFrame(306);
    afterNextPuyo.setLayer(24);
    if (!entityList.contains(afterNextPuyo)) {
      entityList.add(afterNextPuyo);
    }

    NumberSprite score = this.countSprites[0];
    score.clampPosition(nextIndex);
    if (!entityList.contains(score)) {
      entityList.add(score);
    }
  }

  /**
   * Adds the count labels and number sprites 1-3.
   *
   * @param renderer the renderer
   * @param countNext value for number sprite 1; when not positive, only label frame 316 is shown
   * @param countRnd value for number sprite 2
   * @param score value for number sprite 3, or -1 to skip it and its label
   */
  public final void drawCounts(Renderer renderer, int countNext, int countRnd, int score) {
    EntityList entityList = renderer.getSprite(21);

    int nextLabelFrame;
    // Zero and negative counts take the else branch. Label 316 is shown and sound 25 plays instead
    // of 13, and sprite 1 is not added. If an earlier call added sprite 1, it stays in the list.
    if (countNext > 0) {
      nextLabelFrame = 310;
      NumberSprite countNextSprite = this.countSprites[1];
      countNextSprite.clampPosition(countNext);
      if (!entityList.contains(countNextSprite)) {
        entityList.add(countNextSprite);
      }
      Globals.audio.playSe(13);
    } else {
      nextLabelFrame = 316;
      Globals.audio.playSe(25);
    }
    SpriteSheet countNextPuyo = this.puyoSprites[3];
    countNextPuyo.reset();
    countNextPuyo.setFrame(nextLabelFrame);
    countNextPuyo.setActive(false);
    countNextPuyo.setLayer(24);
    if (!entityList.contains(countNextPuyo)) {
      entityList.add(countNextPuyo);
    }

    NumberSprite countRndSprite = this.countSprites[2];
    countRndSprite.clampPosition(countRnd);
    if (!entityList.contains(countRndSprite)) {
      entityList.add(countRndSprite);
    }

    SpriteSheet countRndPuyo = this.puyoSprites[4];
    countRndPuyo.reset();
    countRndPuyo.setFrame(311);
    countRndPuyo.setActive(false);
    countRndPuyo.setLayer(24);
    if (!entityList.contains(countRndPuyo)) {
      entityList.add(countRndPuyo);
    }

    // Only -1 skips this block. Any other negative value is passed to number sprite 3.
    if (score != -1) {
      NumberSprite scoreSprite = this.countSprites[3];
      scoreSprite.clampPosition(score);
      if (!entityList.contains(scoreSprite)) {
        entityList.add(scoreSprite);
      }

      SpriteSheet scoreLabel = this.puyoSprites[5];
      scoreLabel.reset();
      scoreLabel.setFrame(312);
      scoreLabel.setActive(false);
      scoreLabel.setLayer(24);
      if (!entityList.contains(scoreLabel)) {
        entityList.add(scoreLabel);
      }
    }
  }

  /**
   * Whether sprite sheet 1 is shown.
   *
   * @return the shown state of sprite sheet 1
   */
  public final boolean isNextReady() {
    // Sheet 1 is the one drawNextPuyo sets to frame 308, so this reports nothing before that call.
    return this.puyoSprites[1].isWrapped();
  }

  /**
   * Sets the value shown by number sprite 2.
   *
   * @param value the value
   */
  public final void setCountDigits(int value) {
    this.countSprites[2].clampPosition(value);
  }

  /**
   * Adds the frame 304 sprite sheet and the marker sprite, and plays sound 30.
   *
   * @param renderer the renderer
   */
  public final void drawScoreFrame(Renderer renderer) {
    EntityList entityList = renderer.getSprite(21);

    SpriteSheet scoreFrame = this.puyoSprites[0];
    scoreFrame.reset();
    scoreFrame.setFrame(304);
    scoreFrame.setLayer(8);
    if (!entityList.contains(scoreFrame)) {
      entityList.add(scoreFrame);
    }
    Globals.audio.playSe(30);

    MarkerSprite ojamaRing = this.ojamaSprite;
    ojamaRing.reset();
    ojamaRing.setFrame(377);
    ojamaRing.setLayer(40);
    if (!entityList.contains(ojamaRing)) {
      entityList.add(ojamaRing);
    }
  }

  /**
   * Sets the value shown by number sprite 3.
   *
   * @param value the value
   */
  public final void setBonusCount(int value) {
    this.countSprites[3].clampPosition(value);
  }

  /**
   * Removes number sprite 3 and adds the frame 314 sprite sheet.
   *
   * @param renderer the renderer
   */
  public final void drawBonusFrame(Renderer renderer) {
    EntityList entityList = renderer.getSprite(21);
    // Sprite 3 leaves list 21, but its label, sheet 5, stays and is switched to mode 1 below.
    entityList.remove(this.countSprites[3]);

    SpriteSheet bonusFrame = this.puyoSprites[6];
    bonusFrame.reset();
    bonusFrame.setFrame(314);
    bonusFrame.setLayer(32);
    if (!entityList.contains(bonusFrame)) {
      entityList.add(bonusFrame);
    }

    // Sheet 5 is not reset or re-added here. It is in list 21 only if drawCounts ran with a score
    // other than -1 since the last drawFrames.
    this.puyoSprites[5].setPosition(1);
  }

  /**
   * Adds the frame 315 sprite sheet.
   *
   * @param renderer the renderer
   */
  public final void drawOjamaFrame(Renderer renderer) {
    EntityList entityList = renderer.getSprite(21);
    SpriteSheet ojamaFrame = this.puyoSprites[7];
    ojamaFrame.reset();
    ojamaFrame.setFrame(315);
    ojamaFrame.setLayer(32);
    if (!entityList.contains(ojamaFrame)) {
      entityList.add(ojamaFrame);
    }
  }
}
