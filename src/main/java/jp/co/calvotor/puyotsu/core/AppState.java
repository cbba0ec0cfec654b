package jp.co.calvotor.puyotsu.core;

import jp.co.calvotor.puyotsu.data.record.GameConfig;
import jp.co.calvotor.puyotsu.data.record.PlayRecord;

/**
 * The play record and settings shared by the summary screen.
 */
public final class AppState {
  public static GameConfig config = new GameConfig();
  public static PlayRecord record = new PlayRecord();
}
