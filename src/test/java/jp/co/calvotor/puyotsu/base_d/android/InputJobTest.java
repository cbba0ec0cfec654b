package jp.co.calvotor.puyotsu.base_d.android;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;
import jp.co.calvotor.puyotsu.app.GameHarness;
import jp.co.calvotor.puyotsu.board.Body;
import jp.co.calvotor.puyotsu.board.PlayerState;
import jp.co.calvotor.puyotsu.puyotsu_exp.PuyoTsu_exp;
import jp.co.calvotor.puyotsu.registry.Globals;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Taps on touch areas and keys mapped to bits reach the scenes through GameSurfaceView. */
@RunWith(RobolectricTestRunner.class)
public class InputJobTest {
  private GameHarness<PuyoTsu_exp> h;

  @After
  public void tearDown() {
    h.finish();
  }

  private static int scene() {
    return Arrays.asList(Globals.sceneTable).indexOf(GameHarness.top());
  }

  private static int menuField(String name) {
    try {
      Field f = Globals.sceneTable[4].getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.getInt(Globals.sceneTable[4]);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void tapsAndKeysMoveTheScenes() throws Exception {
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    // splash 1, splash 2 and the title each leave on a tap of their area 0 (the whole screen)
    GameHarness.waitUntil(() -> {
      h.tap(160, 112);
      return scene() == 4;
    }, 20000);
    GameHarness.waitUntil(() -> menuField("state") == 2, 10000);
    h.key(22);
    assertEquals(1, menuField("cursor"));
    h.key(21);
    h.key(21);
    assertEquals(2, menuField("cursor"));
    h.key(4);
    h.waitForScene(3, 10000);
  }

  @Test
  public void withTouchControlASwipeMovesThePiece() throws Exception {
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    h.go(23, 3);
    h.go(23, 4);
    // option 0 set to 1: pieces follow swipes and taps instead of keys
    Globals.ranking.increaseOption(0);
    h.go(23, 5);
    h.go(23, 12);
    h.go(23, 13);
    PlayerState p = Globals.playerArray[0];
    GameHarness.waitUntil(() -> p.garbage.getPhase() == 4, 30000);
    Body pivot = p.player.pieces[0].entries[0];
    int col = pivot.col;
    h.swipe(200, 112, 150, 112);
    assertEquals(col - 1, pivot.col);
    h.swipe(150, 112, 200, 112);
    assertEquals(col, pivot.col);
  }
}
