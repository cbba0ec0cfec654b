package jp.co.calvotor.puyotsu.locallibrary.math;

/** Fixed point with 4096 as 1.0. */
public final class FixedMath {
    private FixedMath() {
    }

    /** The product is taken in 64 bits, so large positions times 4096 don't overflow. */
    public static int multiply(int a, int b) {
        return (int) (((long) a * b) >> 12);
    }
}
