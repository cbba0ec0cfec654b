package jp.co.calvotor.puyotsu.locallibrary.math;

/** Sine and cosine of an angle with 4096 as a full turn; the result has 4096 as 1.0. */
public final class Trig {
    private Trig() {
    }

    public static int sin(int angle) {
        return (int) Math.round(4096 * Math.sin(angle * Math.PI / 2048));
    }

    public static int cos(int angle) {
        return (int) Math.round(4096 * Math.cos(angle * Math.PI / 2048));
    }
}
