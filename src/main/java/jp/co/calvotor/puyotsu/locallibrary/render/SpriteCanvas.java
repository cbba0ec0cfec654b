/*
 * Implements Canvas by turning each drawing call into CommandBuffer records, converting percentage
 * alpha to 0–255 and mode values to a rotation code along the way. activate resets the buffer and
 * the draw calls append to it. flush takes the GlRenderer from the source's slot bufferIndex
 * before sending, so that slot must hold a GlRenderer by the first flush.
 */
package jp.co.calvotor.puyotsu.locallibrary.render;

import jp.co.calvotor.puyotsu.base_d.android.GlRenderer;

public class SpriteCanvas implements Canvas {

   private static final String TAG = SpriteCanvas.class.getName();

   private final CommandBuffer commands;
   private final BufferBase buffer;
   private int bufferIndex;

   public SpriteCanvas(BufferBase bufferSource) {
      buffer = bufferSource;
      buffer.getObject(0);
      commands = new CommandBuffer();
   }

   /**
    * Maps 32 and 96 to 32, 64 to 64, and every other mode to 0.
    */
   private static int toRotation(int mode) {
      int result = 0;
      switch (mode) {
      case 32:
      case 96:
         result = 32;
         break;

      case 64:
         result = 64;
      }
      return result;
   }

   @Override
   public final void end() {
      commands.end();
   }

   @Override
   public final void fill(int color) {
      fillRect(color, 0, 0, 320, 224);
   }

   @Override
   public final void fillRect(int color, int x, int y, int width, int height) {
      int x2 = x + width;
      int y2 = y + height;
      // toRotation(0) is 0, so this overload goes to addQuad.
      int rotation = toRotation(0);
      if (rotation == 32) {
         commands.addQuadAlpha(color, x, y, x2, y, x2, y2, x,
               y2, rotation, 127);
      } else {
         commands.addQuad(color, x, y, x2, y, x2, y2, x,
               y2, rotation);
      }
   }

   @Override
   public final void fillRect(int color, int x, int y, int fixedW, int fixedH,
         int iterW, int iterH) {
      int x2 = x + fixedW;
      int y2 = y + fixedH;
      int rotation = toRotation(iterW);

      // iterH is a percentage. Below 100 it becomes alpha iterH * 255 / 100, so 50 gives 127; 100
      // or more goes to addQuad.
      if (iterH < 100) {
         int alpha = iterH * 255 / 100;
         commands.addQuadAlpha(color, x, y, x2, y, x2, y2, x,
               y2, rotation, alpha);
      } else {
         commands.addQuad(color, x, y, x2, y, x2, y2, x,
               y2, rotation);
      }
   }

   @Override
   public final void drawSprite(Object[] textures, int texIndex, int x, int y,
         int width, int height, int regionX, int regionY, int regionW,
         int regionH, int color, int flipX, int flipY, int alpha) {
      int rotation = toRotation(flipY);
      // Converts percent to 0–255: alpha 40 gives 102.
      int alphaVal = alpha * 255 / 100;
      // The region is passed as its centre rather than its corner: regionX 8 with regionW 5 gives
      // 8 + 2 = 10.
      int centerX = regionX + (regionW >> 1);
      int centerY = regionY + (regionH >> 1);
      commands.addSprite(textures, texIndex, x, y, width, height, centerX,
            centerY, regionW, regionH, color, flipX, rotation, alphaVal);
   }

   @Override
   public final void drawSprite(Object[] textures, int texIndex, int x, int y,
         int srcW, int srcH, int srcX, int srcY, int srcStrideW,
         int srcStrideH, int color, int flipX, int flipY, int flipW, int alpha) {
      int rotation = toRotation(0);
      // With rotation 0 this is 255, passed as altParam, so addSpriteTinted adds no trailing
      // colour word on this path.
      int alphaVal = rotation == 32 ? 127 : 255;
      commands.addSpriteTinted(textures, texIndex, x, y, srcW, srcH, srcX,
            srcY, srcStrideW, srcStrideH, color, flipX, flipY, flipW, alpha,
            rotation, alphaVal);
   }

   @Override
   public final void flush() {
      commands.setRenderer((GlRenderer) buffer.getObject(bufferIndex));
      commands.flush();
   }

   @Override
   public final void setDepth(int palette) {
      commands.setPalette(palette);
   }

   @Override
   public final void activate() {
      commands.reset();
   }

   @Override
   public final void setClip() {
      commands.setClip();
   }
}
