package jp.co.calvotor.puyotsu.board;

/**
 * Flight of one attack toward a player (the index into PlayerState.sprites), timed on the
 * player's frame clock PlayerState.level.
 */
public final class GarbageSender2 {
    private PlayerState game;
    /** Clock value at which the flight lands; 0 when none flies. */
    private int endFrame;

    public GarbageSender2(PlayerState game) {
        this.game = game;
    }

    /** The chain counts only shape the drawn flight; the logic needs its length in frames. */
    public final void start(int target, boolean offsetOwn, int chainCount, int predictedChains, int frames) {
        endFrame = game.level + frames;
    }

    /** Ends the flight. */
    public final void refresh() {
        endFrame = 0;
    }

    public final boolean isActive() {
        return game.level < endFrame;
    }
}
