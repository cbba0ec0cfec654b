package jp.co.calvotor.puyotsu.board;

import static jp.co.calvotor.puyotsu.app.GameHarness.put;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.app.GameHarness;
import jp.co.calvotor.puyotsu.puyotsu_exp.PuyoTsu_exp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The turn of GameStateMachine on a real PuyoBoard, two human players, no input. */
@RunWith(RobolectricTestRunner.class)
public class GameStateMachineTest {
    private PlayerState p;
    private PlayerState q;

    private GameHarness<PuyoTsu_exp> h;

    @After
    public void tearDown() {
        h.finish();
    }

    @Before
    public void setUp() throws Exception {
        // The app builds Globals and idles on the title, which leaves the board alone; the battle
        // view is loaded as StageFlow loads it before a match, and the rules are filled as the
        // driver does: chain power in 1/32 units, groups of 4, rate 70.
        h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
        h.waitForScene(3, 20000);
        GameHarness.waitUntil(() -> !Globals.streamLoader.isActive(), 10000);
        for (int region = 0; region < 5; region++) {
            Globals.renderer.loadBuffer(Globals.streamLoader, region, region == 1 ? 1 : 0);
        }
        Globals.streamLoader.start();
        GameHarness.waitUntil(() -> !Globals.streamLoader.isActive(), 10000);
        Globals.renderer.prepare();
        for (int i = 0; i < 2; i++) {
            Globals.counters[i].load(Globals.resourceFactory.getBuffer(15));
            Globals.renderer.setPlayerView(i, Globals.counters[i].getSprite());
            Globals.renderer.setPieceView(i, Globals.counters[i].getSprite());
            Globals.renderer.setViewSprite(Globals.counters[i].getSprite(), i);
            Globals.renderer.startPlayerEffect(i);
        }
        Globals.battleController.fallRate = 8;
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
            s.player.spawnPair();
        }
    }

    /** The next pair of s: its lower and upper kinds, coming at once. */
    private static void nextPair(PlayerState s, int lower, int upper) {
        s.player.pieces[1].time = 0x20;
        s.player.pieces[1].entries[0].kind = lower;
        s.player.pieces[1].entries[1].kind = upper;
    }

    /** Runs frames until the phase is reached; false if it never is. */
    private boolean runTo(PlayerState s, int phase) {
        for (int f = 0; f < 3000; f++) {
            if (s.garbage.getPhase() == phase) return true;
            s.level++;
            GameStateMachine.advance(s);
            s.garbage.updateCells();
            Globals.renderer.update();
        }
        return false;
    }

    @Test
    public void placedPairLandsHighStackSignalsDangerAndTopOutEndsTheRound() {
        // A stack of 60 cells turns danger on at the turn's start.
        p.garbage.pendingChains = 60;
        assertTrue(runTo(p, 11));
        assertTrue(Globals.battleController.isDanger());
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
        nextPair(p, 1, 2);
        assertTrue(runTo(p, 6));
        // Step 1: 4 cells at power 0, held at 32: 40. Step 2: 4 cells at power 256: 320.
        assertEquals(2, p.scoreBoard.level);
        assertEquals(360 + p.scoreBoard.softDropRows, p.scoreBoard.getScore());
        assertEquals(360 / 70, q.attackQueue.getPending(0));
    }

    /** The cells of a group of five reds dropped into, with garbage beside it and garbage that its pop moves. */
    public static void garbageAroundAGroup(PlayerState s, int red, int green, int yellow) {
        put(s, 2, 14, red); put(s, 3, 14, red); put(s, 3, 13, red); put(s, 4, 14, red);
        // beside two of the reds
        put(s, 2, 13, 6);
        // above the greens, which fall with it beside the garbage over the yellows
        for (int row = 11; row < 14; row++) put(s, 4, row, green);
        put(s, 4, 10, 6); put(s, 4, 9, 6);
        for (int row = 12; row < 15; row++) put(s, 5, row, yellow);
        put(s, 5, 11, 6); put(s, 5, 10, 6);
    }

    /** The kind 6 cells on a board. */
    public static int garbageCount(PlayerState s) {
        int n = 0;
        for (int i = 0; i < 128; i++) if (s.garbage.cells[i].color() == 6) n++;
        return n;
    }

    @Test
    public void garbageBesideTwoPopsPopsOnceAndGarbageThatFallsBesideGarbageStays() {
        for (PlayerState s : new PlayerState[] {p, q}) {
            garbageAroundAGroup(s, 1, 3, 4);
            s.garbage.pendingChains = 15;
            nextPair(s, 1, 2);
            assertTrue(runTo(s, 6));
            // One step: five reds (100 points), one garbage cell popped once; the four moved ones stay.
            assertEquals(1, s.scoreBoard.level);
            assertEquals(100 + s.scoreBoard.softDropRows, s.scoreBoard.getScore());
            assertEquals(1, s.scoreBoard.perColorCount[5]);
            assertEquals(4, garbageCount(s));
            assertEquals(6, s.garbage.cells[(11 << 3) + 4].color());
        }
    }

    @Test
    public void allClearAndGarbageIsOffsetThenDropped() {
        put(p, 1, 14, 1); put(p, 2, 14, 1); put(p, 3, 14, 1);
        nextPair(p, 1, 1);
        p.attackQueue.pendingAmount[0] = 8;
        assertTrue(runTo(p, 6));
        // Five reds pop (group bonus 2: 5 * 10 * 64 >> 5 = 100 points, one garbage at rate 70),
        // leaving the board empty; the one garbage offsets one of the 8 pending, 7 drop.
        assertEquals(1, p.scoreBoard.getAllClearCount());
        assertTrue(runTo(p, 0));
        assertEquals(7, garbageCount(p));
        // Garbage landing on player 0 vibrates (option 3 is on by default).
        Vibrator vibrator = (Vibrator) h.activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        assertEquals(0, p.attackQueue.getPending(0));
    }
}
