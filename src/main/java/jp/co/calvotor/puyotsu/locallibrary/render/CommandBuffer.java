/*
 * Packs draw commands into a fixed 8192-int array and hands the filled prefix to a GlRenderer.
 * Each add method appends a header word, then coordinate, palette and colour words, and counts one
 * sprite; setClip and end append fixed words of their own. flush sends the first position ints,
 * starting with the word written to slot 0 in the constructor, and reset then rewinds position to
 * 1. setRenderer must be called before any flush that has sprites queued. Writing past 8192 ints
 * throws ArrayIndexOutOfBoundsException.
 */
package jp.co.calvotor.puyotsu.locallibrary.render;

import jp.co.calvotor.puyotsu.base_d.android.GlRenderer;
import jp.co.calvotor.puyotsu.base_d.android.TextureBlock;

final class CommandBuffer {

   private static final String TAG = CommandBuffer.class.getName();

   private final int[] commands;
   private final int capacity;

   private GlRenderer renderer;

   private int position;
   /**
    * Number of records appended since the last reset; flush sends nothing while this is zero.
    */
   private int spriteCount;
   /**
    * Written into each vertex's third word; setPalette stores it negated when flipMode is below
    * zero, and reset puts it back to 0.
    */
   private int paletteIndex;
   private int flipMode;

   public CommandBuffer() {
      capacity = 8192;
      commands = new int[capacity];
      // Slot 0 is written only here, and position never goes below 1, so every flushed batch
      // begins with this word.
      commands[0] = 0xFE010000;
      position = 1;
      spriteCount = 0;
      paletteIndex = 0;
      flipMode = 0;
   }

   public final void flush() {
      if (spriteCount != 0) {
         // Appends the Integer.MIN_VALUE terminator and passes position, which now counts it, as
         // the length: with one quad queued, 1 + 14 + 1 = 16 ints are sent.
         commands[position++] = Integer.MIN_VALUE;
         renderer.putColors(commands, position);
         // reset also zeroes paletteIndex, so setPalette must be called again after each flush if
         // a nonzero palette is wanted.
         reset();
      }
   }

   public final void setPalette(int index) {
      if (flipMode < 0) {
         paletteIndex = -index;
      } else {
         paletteIndex = index;
      }
   }

   public final void addQuad(int color, int x1, int y1, int x2, int y2,
         int x3, int y3, int x4, int y4, int rotation) {
      // Header word: rotation OR-ed with fixed flag bits. The record is 14 ints: this header, four
      // x, y, palette triples and the colour.
      commands[position++] = (rotation | 0x10000) | 0x400 | 0x4000000;
      commands[position++] = x1;
      commands[position++] = y1;
      commands[position++] = paletteIndex;
      commands[position++] = x2;
      commands[position++] = y2;
      commands[position++] = paletteIndex;
      commands[position++] = x3;
      commands[position++] = y3;
      commands[position++] = paletteIndex;
      commands[position++] = x4;
      commands[position++] = y4;
      commands[position++] = paletteIndex;
      commands[position++] = color;
      ++spriteCount;
      paletteIndex += 0;
   }

   public final void addQuadAlpha(int color, int x1, int y1, int x2, int y2,
         int x3, int y3, int x4, int y4, int rotation, int alpha) {
      if (rotation == 32) {
         // Alpha is folded into the colour only for rotation 32; for any other rotation the colour
         // passes unchanged and alpha is ignored.
         color = GlRenderer.withAlpha(color, alpha);
      }
      addQuad(color, x1, y1, x2, y2, x3, y3, x4, y4, rotation);
   }

   public final void addSprite(Object[] textures, int texIndex, int x, int y,
         int width, int height, int regionX, int regionY, int regionW,
         int regionH, int color, int flipX, int flipY, int alpha) {
      int modifiedColor = 0;
      int altColor = 0;
      // A trailing colour word is added only when flipY is 0 or 32 and alpha is below 255.
      // altColor is both the header flag and the marker for that word, so a record is 12 or 13
      // ints.
      if ((flipY == 0 || flipY == 32) && alpha < 255) {
         modifiedColor = GlRenderer.withAlpha(0xFFFFFF, alpha);
         altColor = 2048;
      }
      // The flag bit with value 2 mirrors horizontally by moving x to the far edge and negating
      // width: x 10 with width 16 becomes x 26 with width -16, and the stored right edge width + x
      // is 10.
      if ((flipX & 2) != 0) {
         x += width;
         width = -width;
      }
      // The flag bit with value 1 mirrors vertically in the same way, using y and height.
      if ((flipX & 1) != 0) {
         y += height;
         height = -height;
      }

      // The entry at texIndex must be a TextureBlock, or the cast throws ClassCastException.
      int textureId = ((TextureBlock) textures[texIndex]).getId();
      commands[position++] = textureId | 0x86000000;
      commands[position++] = flipY | 0x10000 | 0x5000000 | altColor;
      commands[position++] = regionX;
      commands[position++] = regionY;
      commands[position++] = paletteIndex;
      commands[position++] = regionW;
      commands[position++] = regionH;
      commands[position++] = color;
      commands[position++] = x;
      commands[position++] = y;
      // Edges are stored, not sizes: right is width + x and bottom is height + y, both taken after
      // any flip.
      commands[position++] = width + x;
      commands[position++] = height + y;
      if (altColor == 2048) {
         commands[position++] = modifiedColor;
      }
      ++spriteCount;
      paletteIndex += 0;
   }

   public final void addSpriteTinted(Object[] textures, int regionX,
         int regionY, int regionW, int regionH, int color, int flipX, int flipY,
         int regionWidth, int regionHeight, int u1, int v1, int u2, int v2,
         int alpha, int blendMode, int altParam) {
      int modifiedColor = 0;
      int altColor = 0;
      // Uses the same optional trailing colour as addSprite, keyed on blendMode and altParam, with
      // flag value 1024; a record is 22 or 23 ints.
      if ((blendMode == 0 || blendMode == 32) && altParam < 255) {
         modifiedColor = GlRenderer.withAlpha(0xFFFFFF, altParam);
         altColor = 1024;
      }
      // Reads only textures[0], whatever the caller's other arguments are.
      int textureId = ((TextureBlock) textures[0]).getId();
      commands[position++] = textureId | 0x86000000;
      commands[position++] = blendMode | 0x10000 | 0x4000000 | altColor;
      commands[position++] = regionHeight;
      commands[position++] = 0;
      commands[position++] = paletteIndex;
      commands[position++] = u1;
      commands[position++] = 0;
      commands[position++] = paletteIndex;
      commands[position++] = v1;
      commands[position++] = u2;
      commands[position++] = paletteIndex;
      commands[position++] = v2;
      commands[position++] = alpha;
      commands[position++] = paletteIndex;
      commands[position++] = regionX;
      commands[position++] = regionY;
      commands[position++] = regionW;
      commands[position++] = regionH;
      commands[position++] = color;
      commands[position++] = flipX;
      commands[position++] = flipY;
      commands[position++] = regionWidth;
      if (altColor == 1024) {
         commands[position++] = modifiedColor;
      }
      ++spriteCount;
      paletteIndex += 0;
   }

   /**
    * Rewinds to just after slot 0 and zeroes the count and palette; flipMode is left unchanged.
    */
   public final void reset() {
      position = 1;
      spriteCount = 0;
      paletteIndex = 0;
   }

   /**
    * Appends a fixed five-int record for the rectangle 0, 0, 320, 224 and counts it as a sprite,
    * so a flush after setClip alone still sends a batch.
    */
   public final void setClip() {
      try {
         commands[position++] = 0x84000000;
         commands[position++] = 0;
         commands[position++] = 0;
         commands[position++] = 320;
         commands[position++] = 224;
         ++spriteCount;
         paletteIndex += 0;
      }
      catch (ArrayIndexOutOfBoundsException e) {
         String error = " ### " + CommandBuffer.class.getSimpleName();
         String info = "    mCommand.length=" + commands.length + ", mCommandPos=" + position + ", mSpriteNum=" + spriteCount;
         // The same exception is rethrown, so callers still see the overflow.
         throw e;
      }
   }

   public final void end() {
      // end adds one word without counting a sprite, so a flush with only end queued sends
      // nothing.
      commands[position++] = 0x84010000;
   }

   public final void setRenderer(GlRenderer renderer) {
      this.renderer = renderer;
   }
}
