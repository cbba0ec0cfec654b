package jp.co.calvotor.puyotsu.board;

/**
 * A player's score and chain record. resolveChains fills the figures of one chain step; calcScore
 * turns them into points.
 */
public final class ScoreState {
    private PlayerState game;

    // ---- One chain step (resolveChains) ----
    /** Group and colour bonus of the step. */
    public int points;
    /** Coloured cells popped in the step. */
    public int total;
    public int clears;
    /** Colours popped in the step, bit colour - 1. */
    public int mask;
    public int[] perColor = new int[6];

    // ---- Whole game ----
    public int sum;
    public int maxChain;
    public int chains;
    public int[] perColorCount = new int[6];
    /** Longest chain so far. */
    public int level;

    public int chainCount;
    public int chainBonus;
    public int softDropRows;
    public boolean allClear;
    private int allClearCount;
    private int score;
    /** Part of the score already turned into garbage. */
    public int remainder;

    public ScoreState(PlayerState game) {
        this.game = game;
    }

    public final void addChain() {
        chainCount++;
    }

    /**
     * Adds total * 10 points times the step's power: (points << 5) plus the chain power, in 1/32
     * units, held between 32 and 31968.
     */
    public final void calcScore() {
        int chain = chainCount > 24 ? 24 : chainCount < 1 ? 1 : chainCount;
        int power = (points << 5) + game.padState.chainPower[chain - 1][game.garbage.chainActive ? 1 : 0];
        if (power > 31968) power = 31968;
        if (power < 32) power = 32;
        int gain = total * 10 * power >> 5;
        score += gain;
        chainBonus += gain;
    }

    public final void addScore(int value) {
        score += value;
    }

    public final void addSoftDropRows(int rows) {
        softDropRows += rows;
        score += rows;
    }

    public final int getScore() {
        return score;
    }

    public final int getAllClearCount() {
        return allClearCount;
    }

    public final void setAllClearCount(int count) {
        allClearCount = count;
    }

    /** End of a chain: keeps it if it is the longest. */
    public final void refresh() {
        if (chainCount > level) level = chainCount;
    }
}
