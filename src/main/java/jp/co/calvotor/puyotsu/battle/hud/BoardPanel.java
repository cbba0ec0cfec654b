package jp.co.calvotor.puyotsu.battle.hud;

import jp.co.calvotor.puyotsu.effect2.IdleAnimation;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

/**
 * HUD panel composed of six {@link IdleAnimation} cells stacked vertically and drawn
 * through entity list 23 of the renderer.
 */
public final class BoardPanel {

  /** The six idle-animation cells (indexed by row, top to bottom). */
  private IdleAnimation[] cells;

  /** Constructor -- instantiates all six cells. */
  public BoardPanel() {
    this.cells = new IdleAnimation[6];
    for (int i = 0; i < 6; i++) {
      this.cells[i] = new IdleAnimation();
    }
  }

  /**
   * Returns the cell at the given row index.
   *
   * @param index row index 0-5 (top to bottom)
   * @return the cell
   */
  public final SpriteSheet getCell(int index) {
    return this.cells[index];
  }

  /**
   * Adds all six cells to entity list 23, each at X 0 and 16 pixels below the previous one.
   *
   * @param renderer the renderer
   */
  final void drawCells(Renderer renderer) {
    EntityList entityList = renderer.getSprite(23);
    for (int i = 0; i < 6; i++) {
      // The display is attached here rather than in the constructor, so cells from getCell have
      // none until drawCells runs.
      this.cells[i].setSource(renderer.display);
      this.cells[i].begin(i);
      // Row i sits at y = 16 * i, so row 5 is at y 80.
      this.cells[i].setOffset(0, i * 16);
      // List 23 is not reset and no contains check is made, so each call adds all six cells again.
      entityList.add(this.cells[i]);
    }
  }
}
