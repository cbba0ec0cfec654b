/*
 * Keeps an ordered set of AnimationBase objects that share one drawing offset, and drives them
 * each frame. tick calls update on each object, and draw renders each one at the current offset.
 * Both loops, and contains, walk the ObjectList between beginIteration and endIteration, taking
 * next until it returns null. Two flags gate the loops separately: active gates draw and visible
 * gates tick. reset empties the list, sets both flags back to true and sets the offset to zero.
 */
package jp.co.calvotor.puyotsu.locallibrary.entity;

import jp.co.calvotor.puyotsu.locallibrary.animation.AnimationBase;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.geom.Sprite;
import jp.co.calvotor.puyotsu.locallibrary.util.collection.ObjectList;

public final class EntityList {

   private final ObjectList list;
   private int offsetX;
   private int offsetY;
   private boolean visible;
   private boolean active;

   public EntityList(int capacity) {
      list = new ObjectList(capacity);
      // A new list starts empty, with both flags true and the offset at 0,0.
      reset();
   }

   public final void reset() {
      list.clear();
      visible = true;
      active = true;
      offsetX = 0;
      offsetY = 0;
   }

   public final void setOffsetX(int offsetX) {
      this.offsetX = offsetX;
   }

   public final void setOffsetY(int offsetY) {
      this.offsetY = offsetY;
   }

   public final void setOffset(int offsetX, int offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }

   public final void draw(Canvas canvas) {
      if (!active)
         return;
      // flushPending runs only before the render walk; tick and contains iterate without calling
      // it.
      list.flushPending();
      list.beginIteration();
      while (true) {
         AnimationBase animation = (AnimationBase) list
               .next();
         if (animation == null) {
            break;
         }
         animation.render(canvas, offsetX, offsetY);
      }
      list.endIteration();
   }

   public final void centerOn(Sprite s) {
      // The offset becomes the sprite's centre, halving with a shift: x 10 with width 7 gives 10 +
      // 3 = 13.
      offsetX = s.x + (s.width >> 1);
      offsetY = s.y + (s.height >> 1);
   }

   public final void setActive(boolean b) {
      active = b;
   }

   public final boolean contains(Object a) {
      list.beginIteration();
      boolean check = false;
      while (true) {
         AnimationBase animation = (AnimationBase) list.next();
         if (animation == null) {
            break;
         }
         // Matches by reference only, and keeps walking after a match so the loop still ends at
         // null and reaches endIteration.
         if (a == animation) {
            check = true;
         }
      }
      list.endIteration();
      return check;
   }

   public final void tick() {
      // Updates are gated by visible, not active, so setVisible(false) stops updates while draw
      // still renders.
      if (!visible)
         return;
      list.beginIteration();
      while (true) {
         AnimationBase object = (AnimationBase) list
               .next();
         if (object == null) {
            break;
         }
         object.update();
      }
      list.endIteration();
   }

   public final void add(AnimationBase object) {
      list.add(object);
   }

   public final void remove(AnimationBase object) {
      list.remove(object);
   }

   public final void setVisible(boolean b) {
      visible = b;
   }

   /**
    * @return the offsetX
    */
   public final int getOffsetX() {
      return offsetX;
   }

   /**
    * @return the offsetY
    */
   public final int getOffsetY() {
      return offsetY;
   }

}
