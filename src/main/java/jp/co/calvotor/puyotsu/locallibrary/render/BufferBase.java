/*
 * Backs BufferSource with one object slot and 29 SlotBank slots, both fixed at construction. The
 * accessors index the arrays directly, so any index outside 0, or outside 0 to 28 for buffers,
 * throws ArrayIndexOutOfBoundsException.
 */
package jp.co.calvotor.puyotsu.locallibrary.render;

abstract class BufferBase implements BufferSource {
   private final Object[] objects;
   private final SlotBank[] buffers;
   private final int slotCount;
   private final int bufferCount;

   BufferBase() {
      slotCount = 1;
      objects = new Object[1];
      bufferCount = 29;
      buffers = new SlotBank[29];
   }

   public Object getObject(int index) {
      return objects[index];
   }

   @Override
   public void setObject(int index, Object value) {
      objects[index] = value;
   }

   @Override
   public void setBuffer(int index, SlotBank value) {
      buffers[index] = value;
   }

   @Override
   public SlotBank getBuffer(int index) {
      return buffers[index];
   }
}
