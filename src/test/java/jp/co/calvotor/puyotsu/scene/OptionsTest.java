package jp.co.calvotor.puyotsu.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import java.lang.reflect.Field;
import java.util.Arrays;
import jp.co.calvotor.puyotsu.app.GameHarness;
import jp.co.calvotor.puyotsu.base_d.android.Mc3dBase;
import jp.co.calvotor.puyotsu.base_d.android.TextureBlock;
import jp.co.calvotor.puyotsu.puyotsu_exp.PuyoTsu_exp;
import jp.co.calvotor.puyotsu.registry.Globals;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Options 7 from the main menu (its view loaded from the real asset files by the app's loader): the
 * seven settings changed by keys, applied at once, saved on page 0 through AndroidLocalStorage when
 * the menu is left, and read back and applied at the next boot; help 8 opened from the options and
 * stepped through its seven pages.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
  private static final int OK = 23, BACK = 4, DOWN = 20, LEFT = 21, RIGHT = 22;
  private GameHarness<PuyoTsu_exp> h;

  @After
  public void tearDown() {
    h.finish();
  }

  @Test
  public void settingsAreAppliedSavedAndKeptAfterARestart() throws Exception {
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    h.waitForScene(3, 20000);
    GameHarness.waitUntil(() -> { h.key(OK); return GameHarness.top() == Globals.sceneTable[4]; }, 20000);
    GameHarness.sleep(1500);
    h.key(LEFT);
    h.key(OK);
    h.waitForScene(7, 20000);
    GameHarness.sleep(1500);
    assertEquals(1, h.activity.getRequestedOrientation());
    // The loader read assets f15000 and f15001 into the view's two caches: raw blocks as bytes,
    // the image block last as a texture block of the atlas.
    for (Object cache : (Object[]) get(Globals.gamePanel, "buffers")) {
      Object[] slots = (Object[]) get(cache, "objects");
      assertTrue(slots[0] instanceof byte[]);
      assertTrue(slots[slots.length - 1] instanceof TextureBlock);
    }
    // Page 0: options 0-3, then "page 1"; page 1: options 6, 4, 5. LEFT raises, RIGHT lowers.
    for (int k : new int[] {LEFT, DOWN, RIGHT, DOWN, RIGHT, DOWN, RIGHT, DOWN, OK, LEFT, DOWN, LEFT, DOWN, RIGHT}) {
      h.key(k);
    }
    int[] changed = {1, 0, 0, 0, 2, 0, 4};
    assertArrayEquals(changed, options());
    assertEquals(true, get(Globals.audio, "player", "soundManager", "paused"));
    assertEquals(0, h.activity.getRequestedOrientation());
    assertTrue(shadowOf((Vibrator) h.activity.getSystemService(Context.VIBRATOR_SERVICE)).isCancelled());
    assertEquals(0.8f, (Float) get(null, "stereoFactor"), 0f);

    h.key(DOWN);
    h.key(OK);
    h.waitForScene(8, 20000);
    for (int page = 1; page <= 7; page++) {
      GameHarness.sleep(500);
      h.key(OK);
      if (page < 7) {
        assertEquals(page, get(Globals.sceneTable[8], "stage"));
      }
    }
    h.waitForScene(7, 20000);
    h.key(BACK);
    h.waitForScene(4, 20000);
    assertArrayEquals(new byte[] {1, 0, 0, 0, 2, 0, 4}, Arrays.copyOf(Globals.pageArray[0].encode(), 7));

    restart();
    assertArrayEquals(changed, options());
    assertEquals(0, h.activity.getRequestedOrientation());
  }

  /** The app closed and started again; the pause is let run as the device's looper would before the stop. */
  private void restart() throws Exception {
    h.finish();
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    h.waitForScene(2, 20000);
  }

  private static int[] options() {
    int[] v = new int[7];
    for (int i = 0; i < 7; i++) {
      v[i] = Globals.settings.getOption(i);
    }
    return v;
  }

  /** A private field path; a null start reads Mc3dBase's static field. */
  private static Object get(Object o, String... names) throws ReflectiveOperationException {
    for (String name : names) {
      Class<?> c = o == null ? Mc3dBase.class : o.getClass();
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      o = f.get(o);
    }
    return o;
  }
}
