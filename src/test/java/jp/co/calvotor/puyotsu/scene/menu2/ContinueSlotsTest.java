package jp.co.calvotor.puyotsu.scene.menu2;

import static org.junit.Assert.assertEquals;

import jp.co.calvotor.puyotsu.app.GameHarness;
import jp.co.calvotor.puyotsu.game.progress.ScoreTracker;
import jp.co.calvotor.puyotsu.puyotsu_exp.PuyoTsu_exp;
import jp.co.calvotor.puyotsu.ranking.ContinueSlots;
import jp.co.calvotor.puyotsu.registry.Globals;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Continue slots of mode 2: a slot saved at the end of stage 1 (as StageFlow saves it after a won
 * round: the stage recorded, then saveContinue on page 2) is loaded from menu 10 and resumes at
 * stage 2; then it is erased from the menu's second page.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinueSlotsTest {
  private static final int OK = 23, BACK = 4, DOWN = 20, RIGHT = 22;
  private GameHarness<PuyoTsu_exp> h;

  @After
  public void tearDown() {
    h.finish();
  }

  private void toSlotMenu() {
    h.go(OK, 4);
    h.go(OK, 5);
    GameHarness.sleep(1500);
    h.key(DOWN);
    h.key(DOWN);
    h.go(OK, 10);
    GameHarness.sleep(1500);
  }

  @Test
  public void aSavedSlotIsLoadedAtItsStageAndErased() throws Exception {
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    h.go(OK, 3);
    ScoreTracker stageEnd = new ScoreTracker();
    stageEnd.reset();
    stageEnd.record(1, 5000, 3000, 0);
    ContinueSlots.saveContinue(0, stageEnd);

    toSlotMenu();
    h.key(DOWN);
    h.go(OK, 11);
    assertEquals(0, Globals.turnState.getLevel());
    GameHarness.sleep(1500);
    h.go(OK, 12);
    assertEquals(2, Globals.turnState.getTarget());

    // Back to the title through the "quit?" dialog, then erase slot 0 on the menu's second page.
    GameHarness.sleep(1500);
    h.go(BACK, 21);
    h.key(RIGHT);
    h.go(OK, 3);
    toSlotMenu();
    for (int i = 0; i < 4; i++) {
      h.key(DOWN);
    }
    h.key(OK);
    h.key(DOWN);
    h.key(OK);
    ScoreTracker read = new ScoreTracker();
    assertEquals(true, ContinueSlots.loadContinue(0, read));
    assertEquals(-1, read.getLastType());
  }
}
