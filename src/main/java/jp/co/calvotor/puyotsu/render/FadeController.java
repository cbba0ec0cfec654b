/*
 * Runs a small state machine over mode: 0 shows nothing, 1 and 3 run the CounterPanel fader, and 2
 * ticks the overlay layer. SceneRenderer passes itself into each call, so no reference to it is
 * kept; prepareLayer fills its entity list 1 with the matrix sprite, and drawOverlay draws that
 * list while mode is not 0.
 */
package jp.co.calvotor.puyotsu.render;

import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.panel.CounterPanel;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class FadeController
{
  private SpriteSheet matrix;
  private CounterPanel fader;
  private int mode;
  
  FadeController(SceneRenderer sceneRenderer)
  {
    // The matrix sprite reads from the renderer's SlotBank, so SceneRenderer must set renderer
    // before constructing this.
    this.matrix = new SpriteSheet();
    this.matrix.setSource(sceneRenderer.renderer);
    this.fader = new CounterPanel();
    this.mode = 0;
  }
  
  final void startFadeIn()
  {
    this.fader.refresh();
    this.fader.setIndicator(-64, 255);
    this.mode = 1;
    clearMatrix();
  }
  
  final void prepareLayer(SceneRenderer sceneRenderer)
  {
    EntityList entityList = sceneRenderer.entities[1];
    entityList.reset();
    SpriteSheet spriteSheet = this.matrix;
    spriteSheet.reset();
    spriteSheet.setFrame(2);
    entityList.add(spriteSheet);
    this.mode = 0;
  }
  
  final void drawOverlay(SceneRenderer sceneRenderer, Canvas canvas)
  {
    if (this.mode != 0)
    {
      sceneRenderer.entities[1].draw(canvas);
      if ((this.mode == 1) || (this.mode == 3)) {
        this.fader.draw(canvas);
      }
    }
  }
  
  /**
   * Advances one step, then compares: in mode 1 with the fader ready, a call with expectedMode 2
   * switches to 2 and returns true. Mode 3 ends in 0.
   */
  final boolean updateMode(SceneRenderer sceneRenderer, int expectedMode)
  {
    switch (this.mode)
    {
    case 1: 
      if (this.fader.allReady()) {
        this.mode = 2;
      } else {
        this.fader.update();
      }
      break;
    case 2: 
      sceneRenderer.entities[1].tick();
      break;
    case 3: 
      if (this.fader.allReady()) {
        this.mode = 0;
      } else {
        this.fader.update();
      }
      break;
    }
    return this.mode == expectedMode;
  }
  
  final void clearMatrix()
  {
    this.matrix.setFrame(0);
  }
  
  final void startFadeOut()
  {
    this.fader.refresh();
    this.fader.setIndicator(64, 0);
    this.mode = 3;
  }
}
