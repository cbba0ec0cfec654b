package jp.co.calvotor.puyotsu.board;

/**
 * Result of one simulated chain of the CPU: the garbage it sends and its score.
 */
public final class Evaluator {
    public int garbage;
    public int score;

    public Evaluator(AiPlayer owner) {
    }
}
