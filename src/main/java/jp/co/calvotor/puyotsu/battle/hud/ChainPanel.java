package jp.co.calvotor.puyotsu.battle.hud;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * HUD panel holding two sprite sheets drawn through entity list 22: a fixed frame 189
 * and a frame that depends on the chain count:
 * <pre>
 *   frame = (chainCount - 1) * 2 + 190 + offset
 * </pre>
 * where offset is 0 or 1.
 */
public final class ChainPanel {

  /** The two SpriteSheets that compose this panel (background + count). */
  private SpriteSheet[] sprites;

  /**
   * Constructor.
   *
   * @param renderer the renderer supplying the display reference
   */
  public ChainPanel(Renderer renderer) {
    this.sprites = new SpriteSheet[2];
    for (int i = 0; i < 2; i++) {
      this.sprites[i] = new SpriteSheet();
      this.sprites[i].setSource(renderer.display);
    }
  }

  /**
   * Computes the frame number for the chain count.
   *
   * @param chainCount chain number
   * @param digitCount frame offset, 0 or 1
   * @return the frame number
   */
  private static int spriteIndex(int chainCount, int digitCount) {
    // Consecutive chains are 2 frames apart, and the offset-0 and offset-1 frames of one chain are
    // adjacent. Chain 1 gives 190/191, and chain 3 gives 194/195.
    return (chainCount - 1) * 2 + 190 + digitCount;
  }

  /**
   * Switches the count sprite to the offset-1 frame of the given chain count.
   *
   * @param chainCount chain number
   */
  public final void setChainCount(int chainCount) {
    SpriteSheet chainCountSprite = this.sprites[1];
    // Only the frame changes. The sprite is drawn only once drawChain has added it to list 22.
    chainCountSprite.setFrame(spriteIndex(chainCount, 1));
  }

  /**
   * Adds the frame 189 sprite and the offset-0 frame of the given chain count.
   *
   * @param renderer the renderer
   * @param count chain number
   */
  public final void drawChain(Renderer renderer, int count) {
    EntityList entityList = renderer.getSprite(22);

    // background
    SpriteSheet chainLabel = this.sprites[0];
    chainLabel.reset();
    chainLabel.setFrame(189);
    chainLabel.setLayer(8);
    if (!entityList.contains(chainLabel)) {
      entityList.add(chainLabel);
    }

    SpriteSheet chainCount = this.sprites[1];
    chainCount.reset();
    chainCount.setFrame(spriteIndex(count, 0));
    chainCount.setLayer(8);
    if (!entityList.contains(chainCount)) {
      entityList.add(chainCount);
    }
  }

  /**
   * Returns the shown state of the count sprite if it shows the offset-1 frame of the
   * given chain count, otherwise true.
   *
   * @param chainCount chain number expected
   * @return the shown state, or true if the frame differs
   */
  public final boolean isChainVisible(int chainCount) {
    SpriteSheet chainCountSprite = this.sprites[1];
    // Any other frame, including the offset-0 frame set by drawChain, makes this return true
    // without consulting the shown state.
    if (chainCountSprite.getFrameIndex() == spriteIndex(chainCount, 1)) {
      return chainCountSprite.isWrapped();
    }
    return true;
  }
}
