/*
 * Owns a fixed array of EntityList layers and passes draw, update and reset on to each layer in
 * index order, so lower indices draw first. The first constructor argument sets how many lists
 * exist. Each list's capacity comes from the matching entry of the second array, which must hold
 * at least that many entries or the loop throws.
 */
package jp.co.calvotor.puyotsu.locallibrary.group;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;

public abstract class SpriteGroup {
   private final int count;
   public final EntityList[] entities;
   
   public SpriteGroup(int capacityPerList, int[] slotIndices) {
      this.count = capacityPerList;
      this.entities = new EntityList[capacityPerList];
      for (int i = 0; i < capacityPerList; i++) {
         this.entities[i] = new EntityList(slotIndices[i]);
      }
   }
   
   public void draw(Canvas canvas) {
      for (int i = 0; i < count; ++i) {
         entities[i].draw(canvas);
      }
   }
   
   public void update() {
      for (int i = 0; i < count; ++i) {
         entities[i].tick();
      }
   }
   
   public final void reset() {
      for (int i = 0; i < count; ++i) {
         entities[i].reset();
      }
   }
}
