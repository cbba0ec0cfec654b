/*
 * Robolectric tests that start each app through GameHarness and check its subscription gate.
 * Unpaid, the content stays a WebView whose "android" interface is registered but whose page never
 * calls start by itself. Paid, the content becomes a GLSurfaceView, save data is loaded and scenes
 * advance. A pause and resume makes the gate ask again before the game goes on.
 */
package jp.co.calvotor.puyotsu.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.webkit.WebView;
import jp.co.calvotor.puyotsu.base_d.android.DBaseForAndroid;
import jp.co.calvotor.puyotsu.puyotsu2d_monthly_sum.PuyoTsu2d_monthly_sum;
import jp.co.calvotor.puyotsu.puyotsu3d_monthly_sum.PuyoTsu3d_monthly_sum;
import jp.co.calvotor.puyotsu.puyotsu_common.DMain_ForAndroid_Debug;
import jp.co.calvotor.puyotsu.puyotsu_common.DMain_ForAndroid_Release;
import jp.co.calvotor.puyotsu.puyotsu_exp.PuyoTsu_exp;
import jp.co.calvotor.puyotsu.puyotsu_tenkey.PuyoTsu_tenkey;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.savedata.RegData;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start of each app: the subscription gate, then, paid, the boot load and the game thread. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  /**
   * tearDown finishes this harness, so every test must assign it before it ends.
   */
  private GameHarness<?> h;

  @After
  public void tearDown() {
    h.finish();
  }

  @Test
  public void eachAppShowsTheGateAndUnpaidLoadsNothing() {
    Class<?>[] apps = {PuyoTsu_exp.class, PuyoTsu_tenkey.class, PuyoTsu2d_monthly_sum.class,
        PuyoTsu3d_monthly_sum.class, DMain_ForAndroid_Debug.class, DMain_ForAndroid_Release.class};
    for (Class<?> app : apps) {
      // Six apps share one test: each earlier harness is finished here, and the last one is left
      // for tearDown.
      if (h != null) {
        tearDown();
      }
      h = new GameHarness<>(app.asSubclass(DBaseForAndroid.class));
      WebView page = (WebView) h.content();
      assertNotNull(shadowOf(page).getJavascriptInterface("android"));
      // Only pay() may call start; the loaded page data must not contain that call.
      assertFalse(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("android.start()"));
      GameHarness.sleep(200);
      // After 200 ms with no payment, the WebView must still be the content, so nothing replaced
      // it.
      assertTrue(app.getName(), h.content() instanceof WebView);
    }
  }

  @Test
  public void paidStartLoadsAndRunsTheFrameLoop() throws Exception {
    // RegData outlives an earlier test's start in this JVM: this start creates its own.
    RegData.clearInstance();
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    assertTrue(h.content() instanceof GLSurfaceView);
    assertNotNull(Globals.regData);
    // Reaching scene 2 shows the game thread is running frames, because scenes only change during
    // frames.
    h.waitForScene(2, 20000);
  }

  @Test
  public void pauseAndResumeGoThroughTheCommandQueue() throws Exception {
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    h.waitForScene(2, 20000);
    h.controller.pause();
    h.controller.resume();
    // The resume is checked again; the paying page lets the game go on where it was.
    h.pay();
    GameHarness.waitUntil(() -> {
      // Key 23 is pressed again on each check, and each press takes about 300 ms, until scene 3 is
      // on top.
      h.key(23);
      return GameHarness.top() == Globals.sceneTable[3];
    }, 20000);
  }
}
