/*
 * Contract for a source that creates a Canvas and holds indexed objects and SlotBank buffers.
 */
package jp.co.calvotor.puyotsu.locallibrary.render;

public interface BufferSource {
   Canvas createRenderer();

   void setObject(int index, Object obj);

   void setBuffer(int index, SlotBank buffer);

   SlotBank getBuffer(int index);
}
