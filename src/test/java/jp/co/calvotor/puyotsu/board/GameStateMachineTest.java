package jp.co.calvotor.puyotsu.board;

import static org.junit.Assert.*;

import jp.co.calvotor.puyotsu.field.action.ActionTable;
import jp.co.calvotor.puyotsu.registry.Globals;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The turn of GameStateMachine on a real PuyoBoard, two human players, no input. */
@RunWith(RobolectricTestRunner.class)
public class GameStateMachineTest {
    private PlayerState p;
    private PlayerState q;

    @Before
    public void setUp() {
        // The app's start builds the battle view (Globals.stageN) and the match driver; the rules
        // are filled as the driver does: chain power in 1/32 units, groups of 4, rate 70.
        Globals.initialize(null);
        Globals.iconSet.cap = 999;
        Globals.statusPanel = new ActionTable();
        Globals.statusPanel.initActions();
        Globals.playerArray = new PlayerState[] {new PlayerState(0), new PlayerState(1)};
        p = Globals.playerArray[0];
        q = Globals.playerArray[1];
        for (PlayerState s : Globals.playerArray) {
            FallSpeed r = s.padState;
            for (int i = 0; i < 24; i++) r.chainPower[i][0] = i == 0 ? 0 : 8 << i + 4 > 31968 ? 31968 : 8 << i + 4;
            for (int m = 1; m < 32; m++) r.colorBonus[m] = new int[] {0, 0, 3, 6, 12, 24}[FallSpeed.colorTable[m]];
            for (int g = 4; g < 12; g++) r.groupBonus[g] = g == 4 ? 2 : g + 1;
            r.popCount = 4;
            r.minChain = 1;
            r.baseSpeed = 70;
            r.level = -1;
            r.updateSpeed();
            r.tick = 0x40018;
            s.attackQueue.count = 30;
        }
    }

    private void put(PlayerState s, int col, int row, int kind) {
        PuyoPiece c = s.garbage.cells[(row << 3) + col];
        c.setColor(kind);
        c.stateFlag = 1;
    }

    /** Runs frames until the phase is reached; false if it never is. */
    private boolean runTo(PlayerState s, int phase) {
        for (int f = 0; f < 3000; f++) {
            if (s.garbage.getPhase() == phase) return true;
            s.level++;
            GameStateMachine.advance(s);
            s.garbage.updateCells();
        }
        return false;
    }

    @Test
    public void placedPairLandsAndTopOutEndsTheRound() {
        assertTrue(runTo(p, 5));
        int col = p.player.pieces[0].entries[0].col;
        assertNotEquals(0, p.garbage.cells[(14 << 3) + col].color());
        assertNotEquals(0, p.garbage.cells[(13 << 3) + col].color());
        // A stack on the spawn cell tops the player out.
        for (int row = 3; row < 15; row++) put(p, 3, row, 6);
        assertTrue(runTo(p, 35));
        boolean over = false;
        for (int f = 0; f < 10 && !over; f++) over = GameStateMachine.advance(p);
        assertTrue(over);
    }

    @Test
    public void twoStepChainScoresByTheTablesAndSendsGarbage() {
        // Three reds in column 3 and three blues in column 4; the red-under-blue pair drops into
        // column 3: the reds pop, the blue falls beside the blues and they pop.
        put(p, 3, 14, 1); put(p, 3, 13, 1); put(p, 3, 12, 1);
        put(p, 4, 14, 2); put(p, 4, 13, 2); put(p, 4, 12, 2);
        p.garbage.pendingChains = 6;
        p.player.pieces[1].time = 0x20;
        p.player.pieces[1].entries[0].kind = 1;
        p.player.pieces[1].entries[1].kind = 2;
        assertTrue(runTo(p, 5));
        assertTrue(runTo(p, 10));
        // Step 1: 4 cells at power 0, held at 32: 40. Step 2: 4 cells at power 256: 320.
        assertEquals(2, p.scoreBoard.level);
        assertEquals(360 + p.scoreBoard.softDropRows, p.scoreBoard.getScore());
        assertEquals(360 / 70, q.attackQueue.getPending(0));
    }

    @Test
    public void allClearAndGarbageIsOffsetThenDropped() {
        put(p, 1, 14, 1); put(p, 2, 14, 1); put(p, 3, 14, 1);
        p.player.pieces[1].time = 0x20;
        p.player.pieces[1].entries[0].kind = 1;
        p.player.pieces[1].entries[1].kind = 1;
        p.attackQueue.pendingAmount[0] = 8;
        assertTrue(runTo(p, 6));
        // Five reds pop (group bonus 2: 5 * 10 * 64 >> 5 = 100 points, one garbage at rate 70),
        // leaving the board empty; the one garbage offsets one of the 8 pending, 7 drop.
        assertEquals(1, p.scoreBoard.getAllClearCount());
        assertTrue(runTo(p, 0));
        int dropped = 0;
        for (int i = 0; i < 128; i++) if (p.garbage.cells[i].color() == 6) dropped++;
        assertEquals(7, dropped);
        assertEquals(0, p.attackQueue.getPending(0));
    }
}
