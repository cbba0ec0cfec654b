package jp.co.calvotor.puyotsu.mode.result;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import jp.co.calvotor.puyotsu.app.GameHarness;
import jp.co.calvotor.puyotsu.board.GameStateMachineTest;
import jp.co.calvotor.puyotsu.board.PlayerState;
import jp.co.calvotor.puyotsu.puyotsu_exp.PuyoTsu_exp;
import jp.co.calvotor.puyotsu.registry.Globals;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A match reached from the title (mode 0) and played by keys against the CPU. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
  private GameHarness<PuyoTsu_exp> h;

  @After
  public void tearDown() {
    h.finish();
  }

  /** From the app's start to a match of mode 0, until the player's first pair is under control. */
  private void startMatch() throws Exception {
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    h.go(23, 3);
    h.go(23, 4);
    h.go(23, 5);
    h.go(23, 12);
    h.go(23, 13);
    GameHarness.waitUntil(() -> Globals.playerArray[0].garbage.getPhase() == 4, 30000);
  }

  /** Holds down (soft drop) until the player's next pair comes or the round is over. */
  private void drop(PlayerState p) {
    View view = h.content();
    int turn = p.hardDropCount;
    view.onKeyDown(20, new KeyEvent(KeyEvent.ACTION_DOWN, 20));
    GameHarness.waitUntil(() -> p.hardDropCount != turn || p.garbage.getPhase() >= 34, 20000);
    view.onKeyUp(20, new KeyEvent(KeyEvent.ACTION_UP, 20));
  }

  @Test
  public void thePlayerMovesRotatesAndDropsUntilTheStackEndsTheRound() throws Exception {
    startMatch();
    PlayerState p = Globals.playerArray[0];
    PlayerState q = Globals.playerArray[1];
    // Two steps left, a turn: the pair lies on the floor in columns 1 and 2, soft drop scores.
    h.key(21);
    h.key(21);
    h.key(19);
    drop(p);
    for (int col = 1; col < 7; col++) {
      assertEquals("column " + col, col < 3, p.garbage.cells[(14 << 3) + col].color() != 0);
    }
    assertTrue(p.scoreBoard.getScore() > 0);
    // The next pairs stack up in column 3 to the spawn cell: the player tops out and loses.
    while (p.garbage.getPhase() < 34) {
      drop(p);
    }
    h.waitForScene(16, 20000);
    assertEquals(2, Globals.battleController.getChoice());
    assertNotEquals(0, p.garbage.cells[(3 << 3) + 3].color());
    // Meanwhile the CPU played its own pairs.
    assertTrue(q.hardDropCount > 1);
  }

  @Test
  public void aPopThatMovesGarbageLeavesItOnTheBoardAndTheNextPairComes() throws Exception {
    startMatch();
    PlayerState p = Globals.playerArray[0];
    int kind = p.player.pieces[0].entries[0].kind;
    int upper = p.player.pieces[0].entries[1].kind;
    // two colours that are neither of the pair's
    int green = 1;
    while (green == kind || green == upper) green++;
    int yellow = green + 1;
    while (yellow == kind || yellow == upper) yellow++;
    GameStateMachineTest.garbageAroundAGroup(p, kind, green, yellow);
    drop(p);
    GameHarness.waitUntil(() -> p.garbage.getPhase() == 4, 20000);
    assertEquals(1, p.scoreBoard.perColorCount[5]);
    assertEquals(4, GameStateMachineTest.garbageCount(p));
  }

  @Test
  public void aGroupDroppedByKeysSendsGarbageThatTopsTheCpuOut() throws Exception {
    startMatch();
    PlayerState p = Globals.playerArray[0];
    PlayerState q = Globals.playerArray[1];
    // Rows 4 to 14 hold the colour of the pair's lower cell: dropped on them, it joins 67 cells.
    int kind = p.player.pieces[0].entries[0].kind;
    for (int row = 4; row < 15; row++) {
      for (int col = 1; col < 7; col++) {
        GameHarness.put(p, col, row, kind);
      }
    }
    drop(p);
    assertTrue(p.scoreBoard.getScore() >= 670);
    h.waitForScene(15, 90000);
    assertEquals(1, Globals.battleController.getChoice());
    int garbage = 0;
    for (int i = 0; i < 128; i++) {
      if (q.garbage.cells[i].color() == 6) {
        garbage++;
      }
    }
    assertTrue(garbage > 6);
  }
}
