/*
 * Drives the result screen's animation from the global play record. init builds the counter
 * ticker, four reusable score tickers and the bonus display, each in its own entity list of the
 * panel. update is then called once per frame and returns true until the bonus display is done.
 * Control passes in sequence: the counter runs first, then score tickers start one record at a
 * time, and the bonus display moves only after spawned passes the record count.
 */
package jp.co.calvotor.puyotsu.scoreboard2;

import jp.co.calvotor.puyotsu.core.AppState;
import jp.co.calvotor.puyotsu.data.record.GameConfig;
import jp.co.calvotor.puyotsu.data.record.PlayRecord;
import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;

public final class ResultController {
  private CounterTicker counter;
  private ScoreTicker[] items;
  private BonusDisplay bonus;
  /**
   * Number of records to show, derived from the record's last index; a last index of 5 gives 6.
   */
  private int itemCount;
  /**
   * Count of tickers started so far; it keeps rising past itemCount, and that is what releases the
   * bonus display.
   */
  private int spawned;

  public final void init(ResultPanel root) {
    GameConfig config = AppState.config;
    itemCount = AppState.record.getLastIndex() + 1;
    spawned = 0;
    EntityList counterEntities = root.entities[1];
    counterEntities.reset();
    counter = new CounterTicker(root, counterEntities);
    counter.reset();
    items = new ScoreTicker[4];
    EntityList itemEntities = root.entities[2];
    itemEntities.reset();
    for (int i = 0; i < 4; i++) {
      items[i] = new ScoreTicker(root, itemEntities);
      int count = AppState.record.getCount(i);
      int score = AppState.record.getScore(i);
      int level = AppState.record.getLevel(i);
      // Each ticker is started once so its sprites are set, then hidden until update starts it
      // again.
      items[i].start(i, count, score, level);
      items[i].hide();
    }

    EntityList bonusEntities = root.entities[3];
    bonusEntities.reset();
    bonus = new BonusDisplay(root, bonusEntities);
    int total = itemCount;
    int scoreSum = 0;
    for (int i = 0; i < itemCount; i++) {
      scoreSum += AppState.record.getScore(i);
    }

    int combo = AppState.record.getCombo();
    PlayRecord record = AppState.record;
    int deathCount = PlayRecord.getDeathCount();
    int streak = AppState.record.getStreak();
    int multiplier = AppState.record.getMultiplier();
    // Arguments go in by position: the record count fills the score slot and the score sum fills
    // the time slot.
    bonus.start(total, scoreSum, combo, deathCount, streak, multiplier);
  }

  public final boolean update() {
    if (!bonus.isDone()) {
      counter.advance();
      // The first ticker starts only when the counter first reports its finish step.
      if (spawned == 0 && counter.isFinished()) {
        int count = AppState.record.getCount(0);
        int score = AppState.record.getScore(0);
        int level = AppState.record.getLevel(0);
        items[0].start(0, count, score, level);
        ++spawned;
      }
      counter.layout();
      for (int i = 0; i < 4; i++) {
        if (i < spawned) {
          items[i].advance();
          // Each update on which a ticker reports done raises spawned, and while records remain it
          // starts the next record in slot spawned % 4, reusing slots. With itemCount 2, ticker 0
          // reporting done starts record 1 and sets spawned to 2; the next done report sets it to
          // 3, which exceeds 2 and lets the bonus display advance.
          if (items[i].isDone()) {
            if (spawned < itemCount) {
              int count = AppState.record.getCount(spawned);
              int score = AppState.record.getScore(spawned);
              int level = AppState.record.getLevel(spawned);
              items[spawned % 4].start(spawned, count, score, level);
            }
            ++spawned;
          }
          items[i].placeSprites();
        }
      }

      if (spawned > itemCount) {
        bonus.advance();
        bonus.layout();
      }
      return true;
    }
    return false;
  }
}
