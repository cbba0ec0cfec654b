package jp.co.calvotor.puyotsu.game.progress;

import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * A player's play through a mode: the score, the time played, the stage index kept in the save,
 * and the figures of the last match (score, pieces placed, frames).
 */
public final class PlayStatus {
    private boolean playing;
    private int score;
    /** Frames played since the play began. */
    private int time;
    private int stageIndex;
    /** Frames of the last match. */
    private int level;
    private int value;
    private int offset;

    /** Starting a play clears its score and time. */
    public final void setPlaying(boolean playing) {
        this.playing = playing;
        if (playing) {
            score = 0;
            time = 0;
        }
    }

    public final int getScore() {
        return score;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    /** The ranking takes the score the progress record holds. */
    public final int getRankScore() {
        return Globals.scoreTracker.getScore();
    }

    /** Seconds played, at 30 frames a second. */
    public final int getRankTime() {
        return time / 30;
    }

    public final int getPlayTime() {
        return level;
    }

    public final void setLevel(int frames) {
        level = frames;
    }

    /** Score of the last match. */
    public final int getValue() {
        return value;
    }

    /** Pieces placed in the last match. */
    public final int getOffset() {
        return offset;
    }

    public final int getStageIndex() {
        return stageIndex;
    }

    public final void setStageIndex(int stageIndex) {
        this.stageIndex = stageIndex;
    }

    /** The end of a match: its score becomes the score of the stage. */
    public final void endMatch(int score, int pieces, int frames) {
        this.score = score;
        value = score;
        offset = pieces;
        level = frames;
        if (playing) {
            time += frames;
        }
    }
}
