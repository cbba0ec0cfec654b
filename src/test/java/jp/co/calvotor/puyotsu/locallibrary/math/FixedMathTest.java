package jp.co.calvotor.puyotsu.locallibrary.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedMathTest {
    @Test
    public void multipliesQ12WithoutOverflow() {
        // CurveEffect: at t = 0.5 the curve row is 2048, 2048, 512, -512.
        int t = 2048;
        int t2 = FixedMath.multiply(t, t);
        int t3 = FixedMath.multiply(t2, t);
        assertEquals(2048, 2 * t3 - 3 * t2 + 4096);
        assertEquals(512, t3 - 2 * t2 + t);
        assertEquals(-512, t3 - t2);
        // A board position (720896 and up) times 1.0 passes 2^31 on the way.
        assertEquals(720896, FixedMath.multiply(4096, 720896));
        assertEquals(-360448, FixedMath.multiply(-2048, 720896));
    }
}
