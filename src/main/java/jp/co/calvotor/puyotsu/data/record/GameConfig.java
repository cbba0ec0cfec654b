package jp.co.calvotor.puyotsu.data.record;

/**
 * Settings of the play the summary screen shows.
 */
public final class GameConfig {
  /** CPU play style for the types without one of their own: 0 normal, 1 wanderer, 2 approacher. */
  private int cpuStyle;

  public final int cpuStyle() {
    return cpuStyle;
  }
}
