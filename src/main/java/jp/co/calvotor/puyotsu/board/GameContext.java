/*
 * Builds each per-game part on construction, giving this context to all parts but the range.
 */
package jp.co.calvotor.puyotsu.board;

public final class GameContext {

    /**
     * Initializers run in order, so each constructor here sees the context's later fields still
     * null.
     */
    public Counters counters = new Counters(this);
    public GameTimer timer = new GameTimer(this);
    public GameStats stats = new GameStats(this);
    public GameGauge gauge = new GameGauge(this);
    public GameLink linkY = new GameLink(this);
    public GameSprites sprites = new GameSprites(this);
    public GameScore score = new GameScore(this);
    public GameBoard board = new GameBoard(this);
    public GameInput input = new GameInput(this);
    public GameRange range = new GameRange();
}
