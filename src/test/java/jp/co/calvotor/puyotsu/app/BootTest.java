package jp.co.calvotor.puyotsu.app;

import static org.junit.Assert.assertEquals;

import jp.co.calvotor.puyotsu.game.progress.ScoreTracker;
import jp.co.calvotor.puyotsu.puyotsu_exp.PuyoTsu_exp;
import jp.co.calvotor.puyotsu.ranking.ContinueSlots;
import jp.co.calvotor.puyotsu.ranking.SaveSlots;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.tables.Tables;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The boot load after the paid gate: assets f1/f2/f3 and the saved pages are read, then splash 1. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {
  private GameHarness<PuyoTsu_exp> h;

  @After
  public void tearDown() {
    h.finish();
  }

  @Test
  public void nextStartReadsWhatTheFirstSaved() throws Exception {
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    h.waitForScene(1, 20000);
    // A first start writes the default options straight back to page 0.
    assertEquals(12, Globals.pageArray[0].encode().length);
    // Saved through the program's own paths: an option (page 0), a ranking (page 7), a continue
    // slot (page 3).
    Globals.settings.increaseOption(6);
    Globals.settings.save();
    Globals.rankingRows[2].addScore(50000, 77);
    SaveSlots.saveSlot(2, Globals.rankingRows[2]);
    ScoreTracker tracker = new ScoreTracker();
    tracker.reset();
    tracker.record(7, 1000, 60, 5);
    ContinueSlots.saveContinue(1, tracker);
    h.finish();

    // The next start: table E must come back from f3.
    Tables.loadE(new byte[570]);
    h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
    h.waitForScene(1, 20000);
    assertEquals(40, Tables.lookupE(0, 0, 0));
    assertEquals(4, Globals.settings.getOption(6));
    assertEquals(50000, Globals.rankingRows[2].getScore(0));
    assertEquals(77, Globals.rankingRows[2].getCount(0));
    assertEquals(18594, Globals.rankingRows[0].getScore(0));
    assertEquals(-1, Globals.continueSlots.getSlot(0));
    assertEquals(7, Globals.continueSlots.getSlot(1));
    assertEquals(-1, Globals.continueSlots.getSlot(2));
  }
}
