/*
 * Scenes draw through Globals.canvas with these calls in render: OptionScene uses fill, and
 * GlSurfaceManager.drawLabel puts text on screen with the 14-argument drawSprite.
 */
package jp.co.calvotor.puyotsu.locallibrary.render;

/**
 * The drawing calls scenes and sprites make. SpriteCanvas turns them into CommandBuffer entries.
 */
public interface Canvas {
   void end();

   void fill(int color);

   void fillRect(int color, int x, int y, int width, int height);

   void fillRect(int color, int x, int y, int width, int height, int mode,
         int alpha);

   /**
    * drawLabel passes the glyph's sheet cell in x, y, width, height, its screen place and size in
    * the next four, and alpha 100.
    */
   void drawSprite(Object[] textures, int texIndex, int x, int y, int width,
         int height, int regionX, int regionY, int regionW, int regionH,
         int rotation, int flip, int mode, int alpha);

   void drawSprite(Object[] textures, int texIndex, int x, int y, int srcW,
         int srcH, int srcX, int srcY, int srcStrideW, int srcStrideH,
         int color, int flipX, int flipY, int flipW, int alpha);

   void flush();

   void setDepth(int depth);

   void activate();

   void setClip();
}
