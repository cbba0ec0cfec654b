package jp.co.calvotor.puyotsu.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import jp.co.calvotor.puyotsu.app.GameHarness;
import jp.co.calvotor.puyotsu.data.binary.ByteUtil;
import jp.co.calvotor.puyotsu.puyotsu_exp.PuyoTsu_exp;
import jp.co.calvotor.puyotsu.registry.Globals;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rankings: a game of mode 0 ended by a top-out ranks its score in table 0 and saves it on page 5;
 * after a restart the boot reads it back and the ranking viewer 6 shows it, then the other two
 * tables, then returns to the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
  private static final int OK = 23, DOWN = 20, RIGHT = 22;
  private GameHarness<PuyoTsu_exp> h;

  @After
  public void tearDown() {
    h.finish();
  }

  @Test
  public void aNewScoreIsRankedSavedAndShownAfterARestart() throws Exception {
    // Table 0 saved by an earlier run with five zero scores, so any score of this game ranks first.
    try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("5_0", 0)) {
      out.write(new byte[40]);
    }
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    h.go(OK, 3);
    assertEquals(0, Globals.rankingRows[0].getScore(0));
    h.go(OK, 4);
    h.go(OK, 5);
    h.go(OK, 12);
    h.go(OK, 13);
    View view = h.content();
    while (GameHarness.top() == Globals.sceneTable[13]) {
      view.onKeyDown(DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, DOWN));
      GameHarness.sleep(300);
      view.onKeyUp(DOWN, new KeyEvent(KeyEvent.ACTION_UP, DOWN));
      GameHarness.sleep(100);
    }
    h.waitForScene(16, 20000);
    int score = Globals.scoreTracker.getScore();
    assertTrue(score > 0);
    assertEquals(score, Globals.rankingRows[0].getScore(0));
    assertEquals(score, ByteUtil.readInt(Globals.pageArray[5].encode(), 0));

    h.finish();
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    h.go(OK, 3);
    h.go(OK, 4);
    GameHarness.sleep(1500);
    h.key(RIGHT);
    h.go(OK, 6);
    int[] firsts = {score, 18594, 18594};
    for (int table = 0; table < 3; table++) {
      int t = table;
      GameHarness.waitUntil(() -> shownFirstScore() == firsts[t], 10000);
      GameHarness.sleep(500);
      h.key(OK);
    }
    h.waitForScene(4, 20000);
  }

  /** The first score number sprite of the viewer's digit layer. */
  private static int shownFirstScore() {
    try {
      Object layer = field(Globals.stageScene, "digitLayer");
      return (Integer) field(Array.get(field(layer, "digits"), 0), "value");
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  private static Object field(Object o, String name) throws ReflectiveOperationException {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }
}
