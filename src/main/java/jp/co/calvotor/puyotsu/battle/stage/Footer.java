package jp.co.calvotor.puyotsu.battle.stage;

import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * Seven sprite sheets of {@link GameStage} that fill entity lists 1, 3 and 4.
 * <p>
 * The frames used by {@link #setState(int)} depend on a flag that
 * {@link #setup(GameStage)} clears.
 * </p>
 */
public final class Footer {

  /** Slot bank index used as source by each of the seven sprite sheets. */
  private static final int[] SEQUENCE = { 1, 1, 1, 2, 1, 1, 2 };

  /** Selects the second set of frames in {@link #setState(int)}. */
  private boolean flag;

  /** The seven SpriteSheets that compose the footer. */
  private SpriteSheet[] sprites = new SpriteSheet[7];

  /**
   * Constructor.
   * <p>
   * Wires the slot banks into the seven SpriteSheets per the SEQUENCE table.
   * </p>
   *
   * @param stage the parent GameStage
   */
  public Footer(GameStage stage) {
    for (int i = 0; i < 7; i++) {
      this.sprites[i] = new SpriteSheet();
      // Sprites 3 and 6 draw from bank 2 and the rest from bank 1. None uses bank 0, which the
      // header draws from.
      this.sprites[i].setSource(stage.parts[SEQUENCE[i]]);
    }
  }

  /**
   * Activates and shows entity list 4.
   *
   * @param entities the five entity lists provided by GameStage
   */
  public static void configureSlots(EntityList[] entities) {
    EntityList paired = entities[4];
    paired.setActive(true);
    paired.setVisible(true);
  }

  /**
   * Builds a rectangle from the secondary data of the current frame of sprite 5 or 6,
   * shifted by (160, 112).
   *
   * @param which 4 uses sprite 6, other values use sprite 5
   * @return the rectangle, or null if the flag is clear and which is 3
   */
  public final Sprite getImage(int which) {
    Sprite result;

    if (!this.flag && which == 3) {
      result = null;
    } else {
      int spriteIndex;
      if (which == 4) {
        spriteIndex = 6;
      } else {
        spriteIndex = 5;
      }
      // The secondary data is indexed by the sprite's current frame, so the result follows the
      // last setFrame. setup gives sprites 5 and 6 frame 4.
      byte[] componentBytes = this.sprites[spriteIndex].getSource()
          .getSecondary(this.sprites[spriteIndex].getFrameIndex());
      result = new Sprite();
      // which 4 reads part 0 of sprite 6's data; any other value is used as the part index of
      // sprite 5's data.
      SpriteSheet.getFrameBoundsOrEmpty(result, componentBytes, which == 4 ? 0 : which);
      // Example: a part at (10, 20) comes back at (170, 132).
      result.x += 160;
      result.y += 112;
    }

    return result;
  }

  /**
   * Initializes the sprite sheets, fills entity lists 1, 3 and 4, deactivates and hides
   * list 4, and clears the flag.
   *
   * @param stage the parent GameStage
   */
  final void setup(GameStage stage) {
    SpriteSheet indicator = this.sprites[0];
    indicator.reset();
    indicator.setFrame(2);
    indicator.setPosition(0);
    indicator.setActive(false);
    indicator.setLayer(0);
    EntityList slot1 = stage.entities[1];
    slot1.reset();
    slot1.add(indicator);

    SpriteSheet label = this.sprites[1];
    label.reset();
    label.setFrame(5);
    label.setPosition(0);
    label.setActive(false);
    label.setLayer(1);
    slot1.add(label);

    SpriteSheet paired = this.sprites[3];
    paired.reset();
    paired.setFrame(2);
    EntityList slot3 = stage.entities[3];
    slot3.reset();
    slot3.add(paired);

    SpriteSheet pointOverlay = this.sprites[4];
    pointOverlay.reset();
    pointOverlay.setFrame(3);
    pointOverlay.setLayer(2);
    EntityList slot4 = stage.entities[4];
    slot4.reset();
    // List 4 stays inactive and hidden until GameStage.release calls configureSlots.
    slot4.add(this.sprites[4]);
    slot4.setActive(false);
    slot4.setVisible(false);
    // Sprites 5 and 6 are added to no list. They only supply data for getImage.
    SpriteSheet dimmedLabel = this.sprites[5];
    dimmedLabel.reset();
    dimmedLabel.setFrame(4);
    SpriteSheet reloadTrigger = this.sprites[6];
    reloadTrigger.reset();
    reloadTrigger.setFrame(4);
    this.flag = false;
  }

  /**
   * Whether sprite 4 is shown.
   *
   * @return the shown state of sprite 4
   */
  public final boolean isDone() {
    return this.sprites[4].isWrapped();
  }

  /**
   * Updates the frames and modes of sprites 0-3 for the given state.
   *
   * @param state the state
   */
  public final void setState(int state) {
    if (this.flag) {
      SpriteSheet indicator = this.sprites[0];
      indicator.setFrame(6);
      // States above 2 all map to mode 3.
      indicator.setPosition(state <= 2 ? state : 3);
      indicator.setActive(false);

      // For states above 2, sprite 1 keeps its previous frame and mode.
      if (state <= 2) {
        SpriteSheet label = this.sprites[1];
        label.setFrame(7);
        label.setPosition(state <= 2 ? state : 3);
        label.setActive(false);
      }

      int pointMode = (state == 3 ? 1 : 0);
      // Sprite 2 gets frame 1 for state 3 and frame 0 otherwise. It changes only while the flag is
      // set, and setup places it in no list.
      this.sprites[2].setFrame(pointMode);
    } else {
      SpriteSheet indicator = this.sprites[0];
      indicator.setFrame(2);
      indicator.setPosition(state <= 2 ? state : 3);
      indicator.setActive(false);

      if (state <= 2) {
        SpriteSheet label = this.sprites[1];
        label.setFrame(5);
        label.setPosition(state <= 2 ? state : 3);
        label.setActive(false);
      }
    }

    // State 4 sets frame 3, which isFinished checks and drawStage uses to order lists 1 and 3.
    this.sprites[3].setFrame(state == 4 ? 3 : 2);
  }

  /**
   * Whether sprite 3 currently shows frame 3.
   *
   * @return true if sprite 3's frame is 3
   */
  public final boolean isFinished() {
    return this.sprites[3].getFrameIndex() == 3;
  }
}
