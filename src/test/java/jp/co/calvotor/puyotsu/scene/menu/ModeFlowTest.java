package jp.co.calvotor.puyotsu.scene.menu;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import java.util.Arrays;
import jp.co.calvotor.puyotsu.app.GameHarness;
import jp.co.calvotor.puyotsu.puyotsu_exp.PuyoTsu_exp;
import jp.co.calvotor.puyotsu.registry.Globals;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the app's start (paid) to the main menu: the mode select 5 and the three modes up to their first match,
 * then the screens around a match: stage intro 12, round tally 15, loss 16 (continue or give up), end of a mode 17.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeFlowTest {
  private static final int OK = 23, BACK = 4, DOWN = 20;

  private GameHarness<PuyoTsu_exp> h;

  @Before
  public void setUp() throws Exception {
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    press(OK, 3);
    press(OK, 4);
  }

  @After
  public void tearDown() {
    h.finish();
  }

  private static int scene() {
    return Arrays.asList(Globals.sceneTable).indexOf(GameHarness.top());
  }

  private static void waitForScene(int id) {
    GameHarness.waitUntil(() -> scene() == id, 60000);
  }

  /** Presses key until scene id is on top. */
  private void press(int key, int id) {
    GameHarness.waitUntil(() -> {
      if (scene() != id) {
        h.key(key);
      }
      return scene() == id;
    }, 60000);
  }

  /** Presses keys once scene from is loaded and faded in, then waits for scene to. */
  private void keys(int from, int to, int... keys) {
    waitForScene(from);
    GameHarness.sleep(300);
    GameHarness.waitUntil(() -> !Globals.streamLoader.isActive() && Globals.fader.allReady(), 20000);
    GameHarness.sleep(200);
    for (int k : keys) {
      h.key(k);
    }
    waitForScene(to);
  }

  /** Taps touch area id once scene from is loaded and faded in, until the scene changes; then scene to is on top. */
  private void taps(int from, int to, int id) {
    keys(from, from);
    GameHarness.waitUntil(() -> {
      h.tapArea(id);
      return scene() != from;
    }, 20000);
    waitForScene(to);
  }

  /** Holds DOWN in a match until the player tops out (sooner when its spawn column is filled) and scene 16 comes. */
  private void lose(boolean fill) {
    View view = h.content();
    view.onKeyDown(DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, DOWN));
    topOut(fill ? 0 : -1, 16);
    view.onKeyUp(DOWN, new KeyEvent(KeyEvent.ACTION_UP, DOWN));
  }

  /**
   * Fills a player's spawn column with garbage (none for -1), which no group pops, until it tops
   * out and scene id comes.
   */
  private void topOut(int player, int id) {
    GameHarness.waitUntil(() -> {
      for (int row = 3; player >= 0 && row < 15; row++) {
        Globals.playerArray[player].garbage.cells[(row << 3) + 3].setColor(6);
      }
      GameHarness.sleep(100);
      return scene() == id;
    }, 60000);
  }

  /** The pause menu's "quit" (by keys, or by taps) leaves a match for the title; the menus lead back to the mode select. */
  private void quitMatch(boolean tap) {
    press(BACK, 14);
    GameHarness.sleep(300);
    if (tap) {
      taps(14, 3, 1);
    } else {
      h.key(DOWN);
      h.key(OK);
    }
    waitForScene(3);
    press(OK, 4);
    keys(4, 5, OK);
  }

  @Test
  public void eachModeReachesItsFirstMatch() {
    keys(4, 5, OK);
    keys(5, 4, BACK);
    keys(4, 5, OK);
    // Series: the stage intro of round 1, then the match.
    // Series by taps on mode 0 (the back area lies apart).
    taps(5, 12, 0);
    assertEquals(0, Globals.turnState.getType());
    assertEquals(1, Globals.turnState.getTarget());
    // BACK asks "back to the title?"; "no" keeps the intro.
    keys(12, 21, BACK);
    keys(21, 12, OK);
    keys(12, 13, OK);
    quitMatch(false);
    // Course: the stage select, then the match.
    keys(5, 9, DOWN, OK);
    assertEquals(1, Globals.turnState.getType());
    keys(9, 13, OK);
    quitMatch(true);
    // Save slots: a slot, the level select, the stage intro, then the match.
    keys(5, 10, DOWN, DOWN, OK);
    assertEquals(2, Globals.turnState.getType());
    keys(10, 11, DOWN, OK);
    keys(11, 12, OK);
    keys(12, 13, OK);
  }

  @Test
  public void aLostRoundContinuesWhereTheModeGoesOnOrGivesUp() {
    keys(4, 5, OK);
    keys(5, 9, DOWN, OK);
    keys(9, 13, OK);
    lose(false);
    // A course goes on at its stage select; the loss is counted once.
    keys(16, 9, OK);
    assertEquals(1, Globals.scoreTracker.getCounter());
    keys(9, 13, OK);
    lose(true);
    // "give up" by taps: the first highlights it, the next answers.
    taps(16, 3, 1);
  }

  @Test
  public void wonRoundsAreTalliedAndTheSeriesEndsAfterFour() {
    keys(4, 5, OK);
    keys(5, 12, OK);
    // The series ends when a round is won with three rounds already recorded: after round 4.
    for (int round = 1; round <= 4; round++) {
      assertEquals(round, Globals.turnState.getTarget());
      keys(12, 13, OK);
      topOut(1, 15);
      // OK skips the counting; the match goes on to the next round's intro, or after the last to the end.
      press(OK, round < 4 ? 12 : 17);
    }
    // The end plays its five parts and then shows the title; BACK and "yes" in the dialog cut it short.
    keys(17, 21, BACK);
    keys(21, 3, BACK);
  }
}
