/*
 * Runs a two-level menu: a two-entry primary sequencer and a six-entry secondary sequencer, each
 * driven by its own cursor controller reading the shared input state. begin must run before
 * update. A fresh begin creates both sequencers, while a resume keeps them, and either way it
 * registers touch areas 0 to 3 in Globals.sharedCache from menu-layer frames. update runs once per
 * frame and returns true when a choice is committed by key or touch. At that point finish records
 * result, drops the sequencers and clears the touch areas, so the caller then reads getResult.
 */
package jp.co.calvotor.puyotsu.mode.result;

import jp.co.calvotor.puyotsu.game.Tag;
import jp.co.calvotor.puyotsu.game.layer.MenuLayer;
import jp.co.calvotor.puyotsu.render.gl.GlSurfaceManager;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.sequence.ChainSequencer;
import jp.co.calvotor.puyotsu.locallibrary.sequence.Controller;
import jp.co.calvotor.puyotsu.locallibrary.sequence.Sequencer;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class ChoiceDialog
{
  private static final int debugX = (60 - GlSurfaceManager.getStringWidth("[DBG]")) / 2;
  private static final int debugY = (32 - GlSurfaceManager.getFontHeight()) / 2;
  private Sequencer primaryMenu;
  private Sequencer secondaryMenu;
  private Controller primaryCursor;
  private Controller secondaryCursor;
  private int result;
  
  /**
   * Cursor mode and next mode are always set to opposite values, so exactly one of them is on:
   * cursor mode for primary index 0, next mode for index 1.
   */
  private static void applyCursor(boolean first)
  {
    Globals.menuLayer.setCursorMode(first);
    Globals.menuLayer.setNextMode(!first);
  }
  
  private void finish()
  {
    // Primary index 0 gives -1 and marks the preview field done; any other index gives 3.
    if (primaryMenu.getIndex() == 0)
    {
      result = -1;
      Globals.previewField.setDone(true);
    }
    else
    {
      Tag storage = Globals.tag;
      
      result = 3;
    }
    primaryMenu.reset();
    secondaryMenu.reset();
    
    // With both sequencers null, update and begin(true) cannot run again until begin(false) builds
    // new ones.
    primaryMenu = null;
    secondaryMenu = null;
    
    Globals.sharedCache.clear();
  }
  
  public final int getResult()
  {
    return result;
  }
  
  public final void begin(boolean resumeFromInterrupt)
  {
    // On a resume the existing sequencers and result are kept, so the selection made before the
    // interrupt survives.
    if (!resumeFromInterrupt)
    {
      primaryCursor = new ChoiceItemFirst(Globals.inputState);
      
      secondaryCursor = new ChoiceItemSecond(Globals.inputState);
      
      primaryMenu = new ChainSequencer(2, 0, 0, primaryCursor);
      
      secondaryMenu = new ChainSequencer(6, Globals.settings.getOption(6), 2, secondaryCursor);
      
      result = -1;
    }
    MenuLayer manager = Globals.menuLayer;
    
    Tag storage = Globals.tag;
    
    manager.start();
    // A resume reapplies the layer modes so they match the kept primary index.
    if (resumeFromInterrupt) {
      applyCursor(primaryMenu.getIndex() == 0);
    }
    Globals.previewField.setDone(false);
    Globals.previewField.setLayoutMode(FlowHelper.isIdle(), 4);
    
    // One Sprite is refilled for each area. update treats area 0 as primary entry 0, area 1 as
    // entry 1, area 2 as a hide step and area 3 as a show step. Area 4 is tested in update but not
    // registered here.
    Sprite tempSprite = new Sprite();
    SpriteSheet.getFrameBoundsCentered(tempSprite, manager.getLayer().getSecondary(20), 0);
    Globals.sharedCache.setArea(0, tempSprite);
    SpriteSheet.getFrameBoundsCentered(tempSprite, manager.getLayer().getSecondary(23), 0);
    Globals.sharedCache.setArea(1, tempSprite);
    
    Tag storageCopy = Globals.tag;
    
    SpriteSheet.getFrameBoundsCentered(tempSprite, manager.getLayer().getSecondary(25), 0);
    Globals.sharedCache.setArea(2, tempSprite);
    SpriteSheet.getFrameBoundsCentered(tempSprite, manager.getLayer().getSecondary(25), 1);
    Globals.sharedCache.setArea(3, tempSprite);
  }
  
  public final boolean update()
  {
    int cursorState = primaryMenu.step(false);
    // A step result of 65539 commits the current primary choice without further checks.
    if (cursorState == 65539)
    {
      finish();
      return true;
    }
    // A primary move ends the frame, so the secondary menu gets no input on that frame.
    if (primaryMenu.isIndexChanged())
    {
      applyCursor(primaryMenu.getIndex() == 0);
      return false;
    }
    Tag storage = Globals.tag;
    
    secondaryMenu.step(false);
    if (secondaryMenu.isIndexChanged())
    {
      // move the layer one step for every index the selection moved
      int delta = secondaryMenu.getIndex() - secondaryMenu.getPreviousIndex();
      // Example: the index moving from 5 back to 2 gives delta -3, so setVisible(false) runs three
      // times.
      if (delta < 0) {
        while (delta < 0)
        {
          Globals.menuLayer.setVisible(false);
          delta++;
        }
      } else if (delta > 0) {
        while (delta > 0)
        {
          Globals.menuLayer.setVisible(true);
          delta--;
        }
      }
      return false;
    }
    if (Globals.sharedCache.isTouched(4))
    {
      finish();
      return true;
    }
    // Touching the entry that is already selected commits it. Touching the other entry only moves
    // the selection and updates the layer modes.
    if (Globals.sharedCache.isTouched(0))
    {
      if (primaryMenu.getIndex() == 0)
      {
        finish();
        return true;
      }
      primaryMenu.setIndex(0);
      applyCursor(true);
    }
    else if (Globals.sharedCache.isTouched(1))
    {
      if (primaryMenu.getIndex() == 1)
      {
        finish();
        return true;
      }
      primaryMenu.setIndex(1);
      applyCursor(false);
    }
    else
    {
      Tag storageCopy = Globals.tag;
      
      // Areas 2 and 3 change the layer by one step per touched frame without moving the secondary
      // index.
      if (Globals.sharedCache.isTouched(2))
      {
        Globals.menuLayer.setVisible(false);
      }
      else if (Globals.sharedCache.isTouched(3))
      {
        Globals.menuLayer.setVisible(true);
      }
    }
    return false;
  }
}
