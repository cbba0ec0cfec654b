package jp.co.calvotor.puyotsu.util.math;

/** Random numbers, bit arrays and sleeping. */
public final class Random {
    private static final java.util.Random random = new java.util.Random();

    private Random() {
    }

    /** 0..n-1. */
    public static int nextInt(int n) {
        return random.nextInt(n);
    }

    /** Bit i of the array lives in byte i/8. */
    public static void set(byte[] bits, int i) {
        bits[i >> 3] |= (byte) (1 << (i & 7));
    }

    public static void clear(byte[] bits, int i) {
        bits[i >> 3] &= (byte) ~(1 << (i & 7));
    }

    public static boolean isSet(byte[] bits, int i) {
        return (bits[i >> 3] & (1 << (i & 7))) != 0;
    }

    /** An interruption only ends the sleep early. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
