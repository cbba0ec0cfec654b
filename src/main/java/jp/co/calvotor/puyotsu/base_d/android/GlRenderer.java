/*
 * Draws through GL10, or through Mc3dBase calls when Mc3dBase.isEnabled() is true, and maps the
 * activity's logical screen coordinates to view coordinates and back. resize sets the viewport,
 * takes a scale from the activity and builds the projection; the conversion methods depend on that
 * scale. Drawing data goes through two direct int buffers: putColors fills the current one,
 * swapBuffers hands it over as the draw buffer, draw passes it to DisplayListRenderer, and flush
 * clears it and makes it the next one to fill.
 */
package jp.co.calvotor.puyotsu.base_d.android;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class GlRenderer
{
  /**
   * Replaces the top byte, so withAlpha(0x00FF0000, 0x80) gives 0x80FF0000.
   */
  public static int withAlpha(int color, int alpha)
  {
    return alpha << 24 | 0xFFFFFF & color;
  }

  public static FloatBuffer toFloatBuffer(float[] array)
  {
    // GL10 pointer calls read direct buffers in native byte order, and rewind leaves position 0 so
    // that the whole array is visible.
    ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
    bb.order(ByteOrder.nativeOrder());
    FloatBuffer fb = bb.asFloatBuffer();
    fb.put(array);
    fb.rewind();
    return fb;
  }

  /**
   * Turns ARGB ints into RGBA floats from 0 to 1, so 0xFF8000FF becomes 0.502, 0, 1.0, 1.0.
   * Masking after each shift keeps negative colours, those with alpha 0x80 or more, correct.
   */
  public static FloatBuffer colorsToFloatBuffer(int[] colors) {
    float[] floatColors = new float[colors.length * 4];

    for (int i = 0; i < colors.length; i++)
    {
      floatColors[(i * 4 + 0)] = (colors[i] >> 16 & 0xFF) / 255.0F;

      floatColors[(i * 4 + 1)] = (colors[i] >> 8 & 0xFF) / 255.0F;

      floatColors[(i * 4 + 2)] = (colors[i] & 0xFF) / 255.0F;

      floatColors[(i * 4 + 3)] = (colors[i] >> 24 & 0xFF) / 255.0F;
    }

    return toFloatBuffer(floatColors);
  }

  public static ShortBuffer toShortBuffer(short[] array) {
    ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 2);
    bb.order(ByteOrder.nativeOrder());
    ShortBuffer sb = bb.asShortBuffer();
    sb.put(array);
    sb.rewind();
    return sb;
  }

  private DBaseForAndroid activity;

  private float scale;
  private float viewWidth;
  private float viewHeight;
  private BaseTexture layer;
  /**
   * Each buffer holds 32768 bytes, which is 8192 ints; a putColors call past that size throws
   * BufferOverflowException.
   */
  private final IntBuffer[] buffers;
  /**
   * currentBuffer is the one being filled, drawBuffer is the one rendered (-1 means none), and
   * nextBuffer becomes current at the next swap.
   */
  private int currentBuffer;
  private int nextBuffer;
  private int drawBuffer;
  private DisplayListRenderer drawer;
  private float worldWidth;
  private float worldHeight;
  private float[] clearColor;

  public GlRenderer(DBaseForAndroid activity)
  {
    this.activity = activity;
    layer = new BaseTexture(this.activity.getFullscreenFlag(), this.activity.getExtraFlag());
    this.buffers = new IntBuffer[2];

    for (int i = 0; i < 2; i++) {
      this.buffers[i] = ByteBuffer.allocateDirect(32768).order(ByteOrder.nativeOrder()).asIntBuffer();
    }

    this.currentBuffer = 0;
    this.nextBuffer = 1;

    this.drawBuffer = -1;
    this.drawer = new DisplayListRenderer(layer);

    // getOrientation throws until configureDisplay has given a non-negative orientation, so the
    // renderer must be built after that call.
    int argb = activity.getOrientation();
    this.clearColor = new float[4];
    this.clearColor[3] = 1.0F;
    this.clearColor[0] = ((argb >> 16 & 0xFF) / 255.0F);
    this.clearColor[1] = ((argb >> 8 & 0xFF) / 255.0F);
    this.clearColor[2] = ((argb >> 0 & 0xFF) / 255.0F);
  }

  private synchronized void clearBuffer(int i) {
    // clear() resets the position, so putColors writes from the start again.
    this.buffers[i].clear();
    this.buffers[i].put(0, 0);
  }

  public final float pixelToWorldX(int x)
  {
    // Example: with scale 2, screen width 480 and view width 960, x 0 maps to 0 and x 240 maps to
    // 480.
    return this.scale * (x - this.activity.getScreenWidth() / 2.0F) + this.viewWidth / 2.0F;
  }

  public final int toScreenX(float x) {
    // Inverse of pixelToWorldX, with integer halving and truncation; with the numbers above, 480.9
    // maps to pixel 240.
    return (int)(this.activity.getScreenWidth() / 2 + (x - this.viewWidth / 2.0F) / this.scale);
  }

  public final void release() {
    this.layer.dispose();
  }

  public final void initGl(GL10 gl)
  {
    if (Mc3dBase.isEnabled()) {
      Mc3dBase.resetRenderState();
    }
    else {
      gl.glEnable(GL10.GL_BLEND);
      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      gl.glShadeModel(GL10.GL_FLAT);
      gl.glCullFace(GL10.GL_FRONT);
      gl.glEnable(GL10.GL_CULL_FACE);
      gl.glDisable(GL10.GL_DEPTH_TEST);
      gl.glDisable(GL10.GL_DITHER);
      gl.glDisable(GL10.GL_LIGHTING);
      gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
    }

    this.layer.create(gl);
  }

  public final void putColors(int[] colors, int length)
  {
    // A relative put at the current position, so successive calls append.
    this.buffers[this.currentBuffer].put(colors, 0, length);
  }

  public final float pixelToWorldY(int y) {
    return this.scale * (y - this.activity.getScreenHeight() / 2.0F) + this.viewHeight / 2.0F;
  }

  public final int toScreenY(float y) {
    return (int)(this.activity.getScreenHeight() / 2 + (y - this.viewHeight / 2.0F) / this.scale);
  }

  public final synchronized void reset() {
    for (int i = 0; i < this.buffers.length; i++)
    {
      clearBuffer(i);
    }
    // Back to the initial state, with nothing to draw until the next swap.
    this.currentBuffer = 0;
    this.nextBuffer = 1;

    this.drawBuffer = -1;
  }

  public final void clearScreen(GL10 gl)
  {
    float r = this.clearColor[0];
    float g = this.clearColor[1];
    float b = this.clearColor[2];
    float a = this.clearColor[3];

    if (Mc3dBase.isEnabled()) {
      Mc3dBase.clearColor(r, g, b, a);
    }
    else {
      gl.glClearColor(r, g, b, a);
      gl.glClearDepthf(1.0F);
      gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }
  }

  public final float pixelsToWorld(int length) {
    return this.scale * length;
  }

  public final void resize(GL10 gl, int viewWidth, int viewHeight) {
    this.viewWidth = viewWidth;
    this.viewHeight = viewHeight;

    if (Mc3dBase.isEnabled()) {
      Mc3dBase.setScreenSize(viewWidth, viewHeight);
      Mc3dBase.setViewport(viewWidth, viewHeight);
    } else {
      gl.glViewport(0, 0, viewWidth, viewHeight);
    }
    // Gives the ActivityInfo code 1 (portrait) when the view is taller than it is wide and 0
    // (landscape) otherwise, the two values getScreenScale accepts.
    int i = viewWidth < viewHeight ? 1 : 0;

    float scale = this.activity.getScreenScale(i);

    // No fixed scale: fit the logical screen into the view
    if (scale <= 0.0F) {
      int screenWidth = this.activity.getScreenWidth();
      int screenHeight = this.activity.getScreenHeight();

      scale = this.viewWidth / screenWidth;
      float scaleY = this.viewHeight / screenHeight;
      if (scale > scaleY) {
        scale = scaleY;
      }
    }
    this.scale = scale;
    // With a 1920x1080 view and scale 2, the world is 960x540.
    this.worldWidth = (this.viewWidth / scale);
    this.worldHeight = (this.viewHeight / scale);

    if (Mc3dBase.isEnabled()) {
      Mc3dBase.setViewSize(this.activity.getScreenWidth(), this.activity.getScreenHeight());
      Mc3dBase.setViewScale(scale);
      Mc3dBase.setupParallelCamera((int)this.worldWidth, (int)this.worldHeight, this.activity.getHalfWidth(), this.activity.getHalfHeight());
    } else {
      gl.glMatrixMode(GL10.GL_PROJECTION);
      gl.glLoadIdentity();

      // The orthographic volume spans half the world on each side of the origin, and is then
      // shifted by the activity's half screen size.
      float left = this.worldWidth / 2.0F;
      float right = this.worldHeight / 2.0F;
      gl.glOrthof(-left, left, -right, right, -8192.0F, 8192.0F);

      gl.glTranslatef(-this.activity.getHalfWidth(), this.activity.getHalfHeight(), 0.0F);

      gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    // Resets the modelview matrix, which the else branch above leaves as the current matrix mode.
    if (!Mc3dBase.isEnabled())
      gl.glLoadIdentity();
  }

  public final synchronized void swapBuffers()
  {
    // Example from reset: drawBuffer becomes 0, and buffer 1 is cleared and becomes current, so
    // rendering reads 0 while new data goes into 1.
    this.drawBuffer = this.currentBuffer;

    clearBuffer(this.nextBuffer);

    this.currentBuffer = this.nextBuffer;
  }

  public final void draw(GL10 gl) {
    if (this.drawBuffer != -1)
    {
      this.drawer.render(gl, this, this.buffers[this.drawBuffer]);
    }
  }

  final synchronized void flush()
  {
    // After rendering, the draw buffer is cleared and recorded as next so that the following swap
    // fills it; with drawBuffer -1, only Mc3dBase.flushGraphics runs.
    Mc3dBase.flushGraphics();

    if (this.drawBuffer != -1) {
      clearBuffer(this.drawBuffer);

      this.nextBuffer = this.drawBuffer;
    }
  }

  public final BaseTexture getLayer()
  {
    return this.layer;
  }

  public final int getScreenWidth() {
    return this.activity.getScreenWidth();
  }

  public final int getScreenHeight() {
    return this.activity.getScreenHeight();
  }

  public final int getViewWidth() {
    return (int)this.viewWidth;
  }

  public final int getViewHeight() {
    return (int)this.viewHeight;
  }
}
