package jp.co.calvotor.puyotsu.board;

import static org.junit.Assert.*;

import java.util.Random;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.tables.Tables;
import jp.co.calvotor.puyotsu.app.GameHarness;
import jp.co.calvotor.puyotsu.puyotsu_exp.PuyoTsu_exp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The CPU (type 0) on its own board, its turns run as the state machine runs them. */
@RunWith(RobolectricTestRunner.class)
public class AiPlayerTest {
    private PlayerState cpu;
    private AiPlayer ai;
    private final Random colors = new Random(7);

    private GameHarness<PuyoTsu_exp> h;

    @After
    public void tearDown() {
        h.finish();
    }

    @Before
    public void setUp() throws Exception {
        // The app builds Globals; its game thread then idles on the title, which leaves the board
        // alone.
        h = new GameHarness<>(PuyoTsu_exp.class).startPaid();
        h.waitForScene(3, 20000);
        cpu = Globals.playerArray[1];
        cpu.isCpu = true;
        ai = cpu.opponentState;
        for (PlayerState s : Globals.playerArray) {
            FallSpeed r = s.padState;
            for (int i = 1; i < 24; i++) r.chainPower[i][0] = Math.min(8 << i + 4, 31968);
            r.popCount = 4;
            r.minChain = 1;
            r.garbageRate = 70;
        }
        // Timing table of type 0: drop delay 40, 30, 20, 10, 0 and step delay 8, 6, 4, 2, 0 for
        // levels 0-4, speed 100%.
        byte[] e = new byte[570];
        for (int level = 0; level < 5; level++) {
            e[level] = (byte) (40 - 10 * level);
            e[5 + level] = (byte) (8 - 2 * level);
            e[10 + level] = 100;
        }
        Tables.loadE(e);
    }

    private PuyoPiece cell(int col, int row) {
        return cpu.garbage.cells[(row << 3) + col];
    }

    /** Next moves into current, as Player.startGame does, and a new pair is dealt. */
    private void deal() {
        StateBuffer[] q = cpu.player.pieces;
        StateBuffer.copy(q[1], q[0]);
        StateBuffer.copy(q[2], q[1]);
        q[2].time = 0x20;
        q[2].entries[0].kind = 1 + colors.nextInt(4);
        q[2].entries[1].kind = 1 + colors.nextInt(4);
    }

    private void start(int level) {
        deal();
        deal();
        ai.startGame(level, 0, cpu.padState, 0);
    }

    /** Phase 3: the search, then the pick. */
    private void plan() {
        for (int f = 0; f < 5; f++) {
            ai.runStateMachine();
            if (ai.decideInput()) return;
        }
        fail("no plan");
    }

    private void drop(int col, int kind) {
        int row = 14;
        while (cell(col, row).color() != 0) row--;
        cell(col, row).setColor(kind);
        cpu.garbage.pendingIndices[cpu.garbage.pendingCount++] = (row << 3) + col;
    }

    /** One turn: the pair goes where the CPU steers it, then phases 5, 11 and 13. */
    private int turn() {
        deal();
        plan();
        int col = ai.planColumn;
        int rot = ai.planRotation;
        int col2 = col + (rot == 1 ? 1 : rot == 3 ? -1 : 0);
        assertTrue(col >= 1 && col <= 6 && col2 >= 1 && col2 <= 6);
        // Both columns are reached along the spawn row from column 3.
        for (int c = Math.min(3, Math.min(col, col2)); c <= Math.max(3, Math.max(col, col2)); c++) {
            assertEquals(0, cell(c, 3).color());
        }
        Body[] b = cpu.player.pieces[0].entries;
        cpu.garbage.pendingCount = 0;
        if (rot == 2) {
            drop(col, b[1].kind);
            drop(col, b[0].kind);
        } else {
            drop(col, b[0].kind);
            drop(col2, b[1].kind);
        }
        ai.needsMove = false;
        cpu.comboTimer = 0;
        ai.syncGrid();
        ai.settleGrid();
        // The board resolves the same chain: take the settled scan grid back (rows mirrored).
        for (int row = 1; row <= 14; row++) {
            for (int c = 1; c < 7; c++) {
                cell(c, 15 - row).setColor(cpu.cellGrid.cells[(row << 3) + c].color());
            }
        }
        if (cpu.comboTimer != 0) {
            ai.think(0);
        } else if (ai.needsMove || ai.planChains > 0) {
            ai.think(1);
        }
        return cpu.comboTimer;
    }

    @Test
    public void placesEachPieceLegallyAndFiresAChainItBuilt() {
        start(4);
        int longest = 0;
        for (int t = 0; t < 120 && cell(3, 3).color() == 0 && longest < 2; t++) {
            longest = Math.max(longest, turn());
        }
        assertTrue("longest chain " + longest, longest >= 2);
    }

    /** Frames until the CPU presses drop on a piece already in its planned place. */
    private int framesToDrop(int level) {
        start(level);
        deal();
        plan();
        cpu.player.rotation = ai.planRotation;
        Body[] b = cpu.player.pieces[0].entries;
        b[0].col = b[1].col = ai.planColumn;
        b[0].row = 3;
        b[1].row = 2;
        for (int f = 0; f < 100; f++) {
            ai.updateInput();
            if (cpu.input.hasButton(8)) return f;
        }
        return 100;
    }

    @Test
    public void higherLevelDropsSoonerAsTheTimingTableSays() {
        assertEquals(40, framesToDrop(0));
        assertEquals(20, framesToDrop(2));
        assertEquals(0, framesToDrop(4));
    }
}
