package jp.co.calvotor.puyotsu.base_d.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import java.util.ArrayList;
import java.util.List;
import jp.co.calvotor.puyotsu.host.ShadowGraphics3D;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.GraphicsBufferSource;
import jp.co.calvotor.puyotsu.render.gl.GlSurfaceManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The draw path with the 3D engine on: SpriteCanvas commands reach the engine on the GL thread,
 * the atlas takes and frees spans, and a loader thread hands bitmaps to the GL thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderPathTest {
  public static class Base extends DBaseForAndroid {}

  private GameSurfaceView view;

  @Before
  public void setUp() {
    Base base = Robolectric.buildActivity(Base.class).get();
    base.configureDisplay(320, 224, 0x00A8C8);
    Mc3dBase.init(base);
    view = new GameSurfaceView(base);
    view.resumeRender();
    while (!view.isRenderReady()) {
      Thread.yield();
    }
    synchronized (ShadowGraphics3D.calls) {
      ShadowGraphics3D.calls.clear();
    }
  }

  /** Runs one frame on the GL thread and waits until it is drawn. */
  private void frame() {
    view.requestRender();
    view.resumeRender();
  }

  @Test
  public void frameFromSpriteCanvasReachesEngine() {
    Canvas canvas = GraphicsBufferSource.create(view.getGraphics()).createRenderer();
    canvas.activate();
    canvas.setClip();
    canvas.fillRect(0xFF0000, 10, 20, 30, 40);
    canvas.end();
    canvas.flush();
    frame();
    frame();
    List<String> calls;
    synchronized (ShadowGraphics3D.calls) {
      calls = new ArrayList<>(ShadowGraphics3D.calls);
    }
    // The clear colour 0x00A8C8 goes to the engine as ABGR, with both buffers cleared (3).
    assertEquals("clear ffc8a800 3", calls.get(0));
    assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("draw ")));
    assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("set ")));
  }

  @Test
  public void labelSheetTakesAtlasSpanUntilReleased() {
    BaseTexture atlas = view.getGraphics().getLayer();
    // setup ran on surface creation: a 128x96 sheet takes 4x3 blocks from the top left.
    assertTrue(atlas.getBlock(0).isUsing());
    assertTrue(atlas.getBlock(2 * 32 + 3).isUsing());
    assertFalse(atlas.getBlock(4).isUsing());
    GlSurfaceManager.release();
    assertFalse(atlas.getBlock(0).isUsing());
    assertFalse(atlas.getBlock(2 * 32 + 3).isUsing());
    assertEquals(40, GlSurfaceManager.getStringWidth("Ver.1"));
  }

  @Test
  public void loaderHandsBitmapToGlThread() throws Exception {
    BitmapQueue queue = view.getBitmapQueue();
    TextureBlock[] taken = new TextureBlock[1];
    Thread loader = new Thread(() -> {
      queue.add(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
      queue.markReady();
      while (queue.isReady()) {
        Thread.yield();
      }
      taken[0] = queue.getBlocks()[0];
      queue.reset();
    });
    loader.start();
    while (loader.isAlive()) {
      frame();
    }
    assertNotNull(taken[0]);
    assertTrue(taken[0].isUsing());
    // The label sheet holds columns 0-3, so the 2x1 span starts at column 4.
    assertEquals(4, taken[0].getId());
  }
}
