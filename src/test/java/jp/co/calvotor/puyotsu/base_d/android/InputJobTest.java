package jp.co.calvotor.puyotsu.base_d.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

  /** A tap on the on-screen pad's key for flag, as the pad registered it. */
  private void tapKey(int flag) throws ReflectiveOperationException {
    Field areas = Globals.sharedCache.getClass().getDeclaredField("keyAreas");
    Field count = Globals.sharedCache.getClass().getDeclaredField("keyAreaCount");
    areas.setAccessible(true);
    count.setAccessible(true);
    int[][] keys = (int[][]) areas.get(Globals.sharedCache);
    for (int i = 0; i < count.getInt(Globals.sharedCache); i++) {
      if (keys[i][4] == flag) {
        h.tap(keys[i][0] + keys[i][2] / 2, keys[i][1] + keys[i][3] / 2);
        return;
      }
    }
    throw new AssertionError("no pad key " + flag);
  }

  /** From the app's start to the stage intro 12 of mode 0, with the option set to its next value. */
  private void toIntro(int option) throws Exception {
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    h.go(23, 3);
    h.go(23, 4);
    Globals.settings.increaseOption(option);
    h.go(23, 5);
    h.go(23, 12);
  }

  @Test
  public void theIntroEndsByItselfAndThePadMovesTurnsAndDropsThePairAfterThePause() throws Exception {
    // option 2 set: the on-screen pad is shown
    toIntro(2);
    // no key: the stage intro goes on to the match once its animation has played
    h.waitForScene(13, 20000);
    PlayerState p = Globals.playerArray[0];
    GameHarness.waitUntil(() -> p.garbage.getPhase() == 4, 30000);
    h.go(4, 14);
    h.go(23, 13);
    GameHarness.waitUntil(() -> p.garbage.getPhase() == 4, 30000);
    Body pivot = p.player.pieces[0].entries[0];
    Body child = p.player.pieces[0].entries[1];
    int col = pivot.col;
    tapKey(16384);
    assertEquals(col + 1, pivot.col);
    tapKey(8192);
    assertEquals(col, pivot.col);
    // one turn puts the child right of the pivot, the other turns it back above
    tapKey(65536);
    assertEquals(col + 1, child.col);
    tapKey(1);
    assertEquals(col, child.col);
    int row = pivot.row;
    tapKey(32768);
    assertTrue(pivot.row >= row + 3);
  }

  @Test
  public void withTouchControlASwipeMovesThePiece() throws Exception {
    // option 0 set to 1: pieces follow swipes and taps instead of keys
    toIntro(0);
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
