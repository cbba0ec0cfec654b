package jp.co.calvotor.puyotsu.mode.result;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import jp.co.calvotor.puyotsu.app.GameHarness;
import jp.co.calvotor.puyotsu.base_d.android.Mc3dBase;
import jp.co.calvotor.puyotsu.board.PlayerState;
import jp.co.calvotor.puyotsu.puyotsu_exp.PuyoTsu_exp;
import jp.co.calvotor.puyotsu.registry.Globals;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pause menu 14 in a match: BACK opens it, RIGHT deepens the 3D effect, "resume" returns to the
 * running match; after the app is paused and resumed it opens by itself, and "quit" leads to the title.
 */
@RunWith(RobolectricTestRunner.class)
public class PauseMenuTest {
  private static final int OK = 23, BACK = 4, DOWN = 20, RIGHT = 22;
  private GameHarness<PuyoTsu_exp> h;

  @After
  public void tearDown() {
    h.finish();
  }

  @Test
  public void resumeDepthAndQuitToTitle() throws Exception {
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    h.go(OK, 3);
    h.go(OK, 4);
    h.go(OK, 5);
    h.go(OK, 12);
    h.go(OK, 13);
    PlayerState p = Globals.playerArray[0];
    GameHarness.waitUntil(() -> p.garbage.getPhase() == 4, 30000);

    h.key(BACK);
    h.waitForScene(14, 10000);
    h.key(RIGHT);
    assertEquals(4, Globals.settings.getOption(6));
    assertEquals(0.8f, (Float) stereoFactor(), 0f);
    h.key(OK);
    h.waitForScene(13, 10000);
    int turn = p.hardDropCount;
    GameHarness.waitUntil(() -> p.hardDropCount != turn, 30000);

    h.controller.pause();
    GameHarness.idle();
    h.controller.resume();
    h.pay();
    h.waitForScene(14, 20000);
    h.key(DOWN);
    h.key(OK);
    h.waitForScene(3, 20000);
  }

  private static Object stereoFactor() throws ReflectiveOperationException {
    Field f = Mc3dBase.class.getDeclaredField("stereoFactor");
    f.setAccessible(true);
    return f.get(null);
  }
}
