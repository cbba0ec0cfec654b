package jp.co.calvotor.puyotsu.battle.hud;

import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.NumberSprite;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * HUD panel showing the score for two players.
 * <p>
 * Each player has three number sprites and two label sprites, split over the
 * renderer's per-player entity lists 3 and 4; {@link #drawScoreLines(Renderer, int, int)}
 * selects which of the two lists is active.
 * </p>
 */
public final class ScorePanel {

  /** The six number sprites, three per player. */
  private NumberSprite[] digitSprites;

  /** The four label sprites, two per player. */
  private SpriteSheet[] labelSprites;

  /** A reusable rectangle used to position a label sprite. */
  private Sprite layout;

  /**
   * Constructor.
   *
   * @param renderer the renderer whose display we attach to all sprites
   */
  public ScorePanel(Renderer renderer) {
    this.digitSprites = new NumberSprite[6];
    for (int i = 0; i < 6; i++) {
      this.digitSprites[i] = new NumberSprite();
      this.digitSprites[i].setSource(renderer.display);
    }

    this.labelSprites = new SpriteSheet[4];
    for (int i = 0; i < 4; i++) {
      this.labelSprites[i] = new SpriteSheet();
      this.labelSprites[i].setSource(renderer.display);
    }

    this.layout = new Sprite();
  }

  /**
   * Activates entity list 3 or 4 of the given player.
   *
   * @param renderer the renderer
   * @param player the player index (0 or 1)
   * @param line 1 activates list 3, 2 activates list 4, other values deactivate both
   */
  static void drawScoreLines(Renderer renderer, int player, int line) {
    // Both lists are set on every call, so at most one of them is active afterwards.
    renderer.getSpriteAt(player, 3).setActive(line == 1);
    renderer.getSpriteAt(player, 4).setActive(line == 2);
  }

  /**
   * Looks up the digit sprite at the given player + slot index.
   *
   * @param player the player index (0 or 1)
   * @param index the slot index (0-2)
   * @return the digit sprite
   */
  private NumberSprite digitSprite(int player, int index) {
    // Player p owns slots 3p to 3p+2; for example, player 1, slot 2 is index 5. An index outside
    // 0-2 reaches the other player's sprites or throws.
    return this.digitSprites[(player * 3) + index];
  }

  /**
   * Looks up the label sprite at the given player + slot index.
   *
   * @param player the player index (0 or 1)
   * @param index the slot index (0 or 1)
   * @return the label sprite
   */
  private SpriteSheet labelSprite(int player, int index) {
    // Player p owns slots 2p and 2p+1; for example, player 1, slot 1 is index 3.
    return this.labelSprites[(player * 2) + index];
  }

  /**
   * Hides label sprite 1 and shows digit sprite 0 for both players.
   */
  final void resetLabels() {
    for (int i = 0; i < 2; i++) {
      labelSprite(i, 1).setVisible(false);
      digitSprite(i, 0).setVisible(true);
    }
  }

  /**
   * Sets the score digits to the given value, capped at 99999999.
   *
   * @param player the player index (0 or 1)
   * @param score the new score
   */
  final void setScore(int player, int score) {
    // Values at or above 99999999 are capped to it. Negative scores pass through unchanged.
    if (score >= 99999999) {
      score = 99999999;
    }
    digitSprite(player, 0).clampPosition(score);
  }

  /**
   * Sets the values of digit sprites 1 and 2.
   *
   * @param player the player index (0 or 1)
   * @param center the value for digit sprite 1
   * @param left the value for digit sprite 2
   */
  final void setScoreParts(int player, int center, int left) {
    digitSprite(player, 1).clampPosition(center);
    digitSprite(player, 2).clampPosition(left);
  }

  /**
   * Fills entity lists 3 and 4 of both players and activates neither.
   *
   * @param renderer the renderer
   */
  final void drawScore(Renderer renderer) {
    for (int player = 0; player < 2; player++) {
      int sheetIndex = player + 353;
      // This fills layout from buffer 351 for this player. The label 0 position below is derived
      // from it, so it must come first.
      SpriteSheet.getFrameBounds(this.layout, renderer.display.getSecondary(351), player);

      // list 3: label 1 and digit sprite 0
      EntityList labelList = renderer.getSpriteAt(player, 3);
      labelList.reset();
      SpriteSheet label = labelSprite(player, 1);
      label.reset();
      label.setFrameAndPosition(352, player);
      label.setActive(false);
      label.setVisible(true);
      labelList.add(label);

      NumberSprite right = digitSprite(player, 0);
      right.reset();
      right.setup(sheetIndex, 351, player, 8, 24);
      right.setVisible(false);
      labelList.add(right);

      // The width is read after digit sprite 0 is set up, and it feeds the label 0 offset below.
      int width = right.getDigitWidth();

      // list 4: digit sprite 1, label 0 and digit sprite 2
      EntityList markerList = renderer.getSpriteAt(player, 4);
      markerList.reset();
      NumberSprite left = digitSprite(player, 1);
      // Unlike digit sprite 0, digit sprites 1 and 2 are not reset before setup.
      left.setup(sheetIndex, 351, player, 4, 24);
      left.shiftUp();
      markerList.add(left);

      // label 0 is centered in the layout rectangle, shifted left by the digit width
      SpriteSheet offsetLabel = labelSprite(player, 0);
      offsetLabel.reset();
      offsetLabel.setFrameAndPosition(sheetIndex, 10);
      offsetLabel.setActive(false);
      // Example: layout x 100, width 40 and digit width 5 give x = 100 + 20 - 15 = 105.
      offsetLabel.setOffset(this.layout.x + (this.layout.width >> 1) + (width * -3),
          this.layout.y + (this.layout.height >> 1));
      markerList.add(offsetLabel);

      NumberSprite kanji = digitSprite(player, 2);
      kanji.setup(sheetIndex, 351, player, 3, 24);
      markerList.add(kanji);

      drawScoreLines(renderer, player, 0);
    }
  }
}
