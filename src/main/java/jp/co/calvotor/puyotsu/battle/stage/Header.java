package jp.co.calvotor.puyotsu.battle.stage;

import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * Single sprite of {@link GameStage} that fills entity list 0.
 */
public final class Header {

  /** The header sprite sheet. */
  private SpriteSheet sprite = new SpriteSheet();

  /**
   * Constructor.
   * <p>
   * Uses the first slot bank as the sprite's source.
   * </p>
   *
   * @param stage the parent GameStage
   */
  public Header(GameStage stage) {
    // The header always draws from bank 0, the bank registered with the buffer source under index
    // 1.
    this.sprite.setSource(stage.parts[0]);
  }

  /**
   * Re-initializes the header to frame 0 and makes it the only entry of entity list 0.
   *
   * @param stage the parent GameStage
   */
  final void refresh(GameStage stage) {
    this.sprite.reset();
    this.sprite.setFrame(0);
    // Resetting list 0 first leaves the header as its only entry, matching list 0's size of 1.
    stage.entities[0].reset();
    stage.entities[0].add(this.sprite);
  }
}
