package jp.co.calvotor.puyotsu.locallibrary.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrigTest {
    @Test
    public void trigTurnsTheRestOffsetsOntoEachRotation() {
        // Player's rotation-0 offsets and its table for rotations 1-3, reached by rotating with
        // Trig at 0x400, 0x800 and 0xC00 (4096 = 1.0, so 32 * 4096 is one cell of 1 << 17).
        int[][][] offsets = {
            { {0,0}, {0,-1}, {1,0},  {1,-1} },
            { {0,0}, {1,0},  {0,1},  {1,1}  },
            { {0,0}, {0,1},  {-1,0}, {-1,1} },
            { {0,0}, {-1,0}, {0,-1}, {-1,-1} },
        };
        for (int r = 1; r < 4; r++) {
            int cos = Trig.cos(r * 0x400);
            int sin = Trig.sin(r * 0x400);
            for (int i = 1; i < 4; i++) {
                int px = offsets[0][i][0] << 5;
                int py = offsets[0][i][1] << 5;
                assertEquals(offsets[r][i][0] << 17, px * cos - py * sin);
                assertEquals(offsets[r][i][1] << 17, px * sin + py * cos);
            }
        }
        assertEquals(2896, Trig.sin(0x200));
    }
}
