package jp.co.calvotor.puyotsu.board;

// Counter that can be armed to 5; reload() copies the armed value into current.
public final class Timer {
    private int reloadValue;
    public int current;



    public final void reset() {
        this.reloadValue = 0;
        this.current = 0;
    }

    public final void arm() {
        this.reloadValue = 5;
    }

    /**
     * Without a prior arm(), or after reset(), this sets current to 0.
     */
    public final void reload() {
        this.current = this.reloadValue;
    }
}
