/*
 * A BufferSource whose single object slot holds the GlRenderer passed to create. createRenderer
 * builds a SpriteCanvas over this source, and that canvas reads the renderer from slot 0 when it
 * flushes.
 */
package jp.co.calvotor.puyotsu.locallibrary.render;

import jp.co.calvotor.puyotsu.base_d.android.GlRenderer;

public class GraphicsBufferSource extends BufferBase {

   private static final String TAG = GraphicsBufferSource.class.getName();

   private GraphicsBufferSource(GlRenderer renderer) {
      super.setObject(0, renderer);
   }

   public static BufferSource create(GlRenderer renderer) {
      return new GraphicsBufferSource(renderer);
   }

   @Override
   public final Canvas createRenderer() {
      return new SpriteCanvas(this);
   }

}
