package jp.co.calvotor.puyotsu.render.gl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import javax.microedition.khronos.opengles.GL10;

import jp.co.calvotor.puyotsu.base_d.android.GlRenderer;
import jp.co.calvotor.puyotsu.base_d.android.TextureBlock;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;

/**
 * Text labels on the GL surface. setup draws the printable ASCII characters into one sheet of the
 * texture atlas on the GL thread, and drawLabel then draws a string from that sheet as sprites.
 */
public final class GlSurfaceManager
{
  private static final int CHAR_WIDTH = 8;
  private static final int CHAR_HEIGHT = 16;
  private static final int COLUMNS = 16;
  private static final char FIRST_CHAR = ' ';
  private static final char LAST_CHAR = '~';
  /**
   * The sheet with the characters, or null while no surface holds one.
   */
  private static volatile Object[] glyphs = null;

  private GlSurfaceManager() {}

  /**
   * Runs on the GL thread once the atlas is created. The sheet is 16 characters wide, so '!' sits
   * at (8, 0) and 'A' (code 65, index 33) at (8, 32).
   */
  public static void setup(GL10 gl, GlRenderer renderer)
  {
    Bitmap sheet = Bitmap.createBitmap(COLUMNS * CHAR_WIDTH,
        ((LAST_CHAR - FIRST_CHAR) / COLUMNS + 1) * CHAR_HEIGHT, Bitmap.Config.ARGB_8888);
    android.graphics.Canvas text = new android.graphics.Canvas(sheet);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);
    paint.setTypeface(Typeface.MONOSPACE);
    paint.setTextSize(13.0f);
    for (char c = FIRST_CHAR; c <= LAST_CHAR; c++)
    {
      int i = c - FIRST_CHAR;
      text.drawText(String.valueOf(c), i % COLUMNS * CHAR_WIDTH,
          i / COLUMNS * CHAR_HEIGHT + 12, paint);
    }
    TextureBlock block = renderer.getLayer().upload(gl, sheet);
    sheet.recycle();
    // With no free span in the atlas no labels are drawn.
    glyphs = (block == null) ? null : new Object[] { block };
  }

  /**
   * Gives the sheet's cells back to the atlas.
   */
  public static void release()
  {
    Object[] sheet = glyphs;
    glyphs = null;
    if (sheet != null) {
      ((TextureBlock)sheet[0]).release();
    }
  }

  /**
   * The surface goes away with its atlas, so labels wait for the next setup.
   */
  public static void pause()
  {
    glyphs = null;
  }

  /**
   * Draws the string at the bottom right of the 320 by 224 screen. Characters outside the sheet
   * leave a blank.
   */
  public static void drawLabel(Canvas canvas, String label)
  {
    Object[] sheet = glyphs;
    if (sheet == null) {
      return;
    }
    int x = 320 - getStringWidth(label);
    int y = 224 - getFontHeight();
    for (int n = 0; n < label.length(); n++)
    {
      char c = label.charAt(n);
      if (c > FIRST_CHAR && c <= LAST_CHAR)
      {
        int i = c - FIRST_CHAR;
        canvas.drawSprite(sheet, 0, i % COLUMNS * CHAR_WIDTH, i / COLUMNS * CHAR_HEIGHT,
            CHAR_WIDTH, CHAR_HEIGHT, x + n * CHAR_WIDTH, y, CHAR_WIDTH, CHAR_HEIGHT, 0, 0, 0, 100);
      }
    }
  }

  public static int getStringWidth(String text)
  {
    return text.length() * CHAR_WIDTH;
  }

  public static int getFontHeight()
  {
    return CHAR_HEIGHT;
  }
}
