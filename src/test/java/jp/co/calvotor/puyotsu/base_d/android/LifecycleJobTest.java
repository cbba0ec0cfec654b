package jp.co.calvotor.puyotsu.base_d.android;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import java.lang.reflect.Field;
import java.util.Arrays;
import jp.co.calvotor.puyotsu.app.GameHarness;
import jp.co.calvotor.puyotsu.puyotsu_exp.PuyoTsu_exp;
import jp.co.calvotor.puyotsu.registry.Globals;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app paused, resumed and turned in a match: the command queue, the pause menu, the game going on. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleJobTest {
  private GameHarness<PuyoTsu_exp> h;

  @After
  public void tearDown() {
    h.finish();
  }

  private static int scene() {
    return Arrays.asList(Globals.sceneTable).indexOf(GameHarness.top());
  }

  private static int intField(Object o, String name) {
    try {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.getInt(o);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Frames the match (13) has run since its phase last changed. */
  private static int frames() {
    return intField(Globals.sceneTable[13], "counter");
  }

  /** The pause menu 14 is up: OK resumes the match, which goes on. */
  private void resumeFromPauseMenu() {
    GameHarness.waitUntil(() -> scene() == 14, 20000);
    h.key(23);
    GameHarness.waitUntil(() -> scene() == 13 && frames() > 10, 10000);
  }

  @Test
  public void pauseResumeAndTurnInAMatchLeadToThePauseMenuAndTheGameGoesOn() throws Exception {
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    GameHarness.waitUntil(() -> {
      h.key(23);
      return scene() == 13;
    }, 40000);
    // The pieces fall (StageFlow state 4 on): a pause there brings up the pause menu on resume.
    GameHarness.waitUntil(() -> intField(Globals.stageFlow, "state") >= 4, 10000);
    h.controller.pause();
    h.controller.resume();
    h.pay();
    resumeFromPauseMenu();

    View view = h.content();
    RuntimeEnvironment.setQualifiers("+land");
    h.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    resumeFromPauseMenu();
    assertSame(h.activity, h.controller.get());
    assertNotSame(view, h.content());
    assertTrue(h.content() instanceof GameSurfaceView);
  }
}
