/*
 * Read-only access to per-stage results held in three parallel 36-entry arrays, plus play totals;
 * the class has no setters, so its values stay at zero unless set from outside.
 */
package jp.co.calvotor.puyotsu.data.record;

/**
 * One row per cleared stage (count, score, level) and the totals of the play.
 */
public final class PlayRecord {
  /**
   * Static, so one count is shared by every record.
   */
  private static int deathCount;
  /**
   * Getters accept indexes 0 to 35; any other index throws ArrayIndexOutOfBoundsException.
   */
  private final int[] counts = new int[36];
  private final int[] scores = new int[36];
  private final int[] levels = new int[36];
  private int lastIndex;
  private int combo;
  private int streak;
  private int multiplier;

  public static int getDeathCount() {
    return deathCount;
  }

  public final int getLastIndex() {
    return lastIndex;
  }

  public final int getCount(int i) {
    return counts[i];
  }

  public final int getScore(int i) {
    return scores[i];
  }

  public final int getLevel(int i) {
    return levels[i];
  }

  public final int getCombo() {
    return combo;
  }

  public final int getStreak() {
    return streak;
  }

  public final int getMultiplier() {
    return multiplier;
  }
}
