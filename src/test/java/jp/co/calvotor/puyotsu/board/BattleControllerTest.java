/*
 * Fills every global the battle code reads, using inert proxies, a new Settings object, HUD
 * buffers loaded from the asset files and two new players. Each test then drives
 * BattleController.tick frame by frame until it reports a result. setUp gives each player a
 * counter sprite for all three of its views and starts turn mode 0 before the controller's value
 * is set. One test has player 1 top out first, then checks settlement and the reset done by the
 * next begin. The other lets the CPU play player 1 until the idle player 0 loses.
 */
package jp.co.calvotor.puyotsu.board;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import jp.co.calvotor.puyotsu.app.SceneInitializer;
import jp.co.calvotor.puyotsu.app.ScreenHost;
import jp.co.calvotor.puyotsu.audio.AudioPresenter;
import jp.co.calvotor.puyotsu.battle.hud.Renderer;
import jp.co.calvotor.puyotsu.field.action.ActionTable;
import jp.co.calvotor.puyotsu.game.progress.Counter;
import jp.co.calvotor.puyotsu.game.progress.ScoreTracker;
import jp.co.calvotor.puyotsu.game.progress.TurnState;
import jp.co.calvotor.puyotsu.listener.Toggle;
import jp.co.calvotor.puyotsu.listener.Volume;
import jp.co.calvotor.puyotsu.loader.AssetFiles;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.input.InputState;
import jp.co.calvotor.puyotsu.locallibrary.input.SharedCache;
import jp.co.calvotor.puyotsu.locallibrary.render.GraphicsBufferSource;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.settings.Settings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Whole matches run by BattleController.tick as StageFlow runs them, with the battle view loaded. */
@RunWith(RobolectricTestRunner.class)
public class BattleControllerTest {

    /**
     * Builds an interface proxy that answers false to any boolean method, 0 to any int method and
     * null to every other method.
     */
    @SuppressWarnings("unchecked")
    private static <T> T quiet(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
            Class<?> r = m.getReturnType();
            return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : null;
        });
    }

    @Before
    public void setUp() {
        // Audio, vibration, scene setup and volume become proxies that do nothing, and input and
        // the shared cache are given a silent screen host.
        Globals.audio = quiet(AudioPresenter.class);
        Globals.vibration = quiet(Toggle.class);
        Globals.inputState = new InputState(quiet(ScreenHost.class));
        Globals.sharedCache = new SharedCache(quiet(ScreenHost.class));
        Globals.sceneInitializer = quiet(SceneInitializer.class);
        Globals.volume = quiet(Volume.class);
        Globals.settings = new Settings();
        Globals.counters = new Counter[] { new Counter(0), new Counter(1) };
        Globals.resourceFactory = GraphicsBufferSource.create(null);
        Globals.renderer = new Renderer(Globals.resourceFactory, AssetFiles.NO_RELEASE);
        StreamLoader loader = AssetFiles.loader();
        for (int region = 0; region < 5; region++) {
            Globals.renderer.loadBuffer(loader, region, region == 1 ? 1 : 0);
        }
        // Waits for the loader thread, so reinit below sees filled buffers.
        AssetFiles.run(loader);
        Globals.renderer.reinit();
        Globals.actions = new ActionTable();
        Globals.actions.initActions();
        Globals.playerArray = new PlayerState[] { new PlayerState(0), new PlayerState(1) };
        // The player views as StageFlow sets them up before a match.
        for (int i = 0; i < 2; i++) {
            // Each counter loads buffer 15, and its one sprite is then shared by the player view,
            // the piece view and the view sprite of that index.
            Globals.counters[i].load(Globals.resourceFactory.getBuffer(15));
            Globals.renderer.setPlayerView(i, Globals.counters[i].getSprite());
            Globals.renderer.setPieceView(i, Globals.counters[i].getSprite());
            Globals.renderer.setViewSprite(Globals.counters[i].getSprite(), i);
            Globals.renderer.startPlayerEffect(i);
        }
        Globals.gameContext = new GameContext();
        Globals.turnState = new TurnState();
        Globals.scoreTracker = new ScoreTracker();
        Globals.battleController = new BattleController();
        Globals.turnState.start(0);
        Globals.battleController.setValue(12345);
    }

    /** Ticks as StageFlow state 5 does, with the view stepped each frame; returns the frame of code 1. */
    private static int runToResult(int frames) {
        // Each frame runs tick and then renderer.update; any code other than 0 or 1 fails at once.
        // A return of -1 means no result, and callers assert a value above 0, which also rejects a
        // result on frame 0.
        for (int f = 0; f < frames; f++) {
            int code = Globals.battleController.tick();
            Globals.renderer.update();
            if (code == 1) {
                return f;
            }
            assertEquals(0, code);
        }
        return -1;
    }

    @Test
    public void theFirstToTopOutLosesAndTheRoundSettles() {
        BattleController match = Globals.battleController;
        // A tick before begin reports 0, that is, no result.
        assertEquals(0, match.tick());
        match.begin();
        PlayerState p = Globals.playerArray[0];
        PlayerState q = Globals.playerArray[1];
        // Two players without input: the pieces fall into column 3. Player 1 starts with a stack
        // there that reaches just below the spawn cell.
        p.isCpu = false;
        q.isCpu = false;
        // Cell index is (row << 3) + col, so rows 5 to 14 of column 3 are cells 43, 51 up to 115,
        // each set to kind 6 with stateFlag 1.
        for (int row = 5; row < 15; row++) {
            q.garbage.cells[(row << 3) + 3].setColor(6);
            q.garbage.cells[(row << 3) + 3].stateFlag = 1;
        }
        assertTrue(runToResult(20000) > 0);
        assertEquals(1, match.getChoice());
        assertEquals(38, p.garbage.getPhase());
        assertEquals(35, q.garbage.getPhase());
        assertNotEquals(0, match.getType());
        assertTrue(match.cursor > 0);
        assertEquals(match.cursor, p.status.getOffset());
        int settled = 0;
        // Ticks up to 200 frames until a nonzero code; settlement must report 2 and the next tick
        // must report 0 again.
        for (int f = 0; f < 200 && settled == 0; f++) {
            settled = match.tick();
        }
        assertEquals(2, settled);
        assertEquals(0, match.tick());

        // The next match starts from empty boards and fresh scores.
        match.begin();
        assertEquals(0, match.getType());
        // Cell (10 << 3) + 3 = 83 in the old stack is empty again, and cell (10 << 3) + 7 = 87 in
        // column 7 holds kind 7.
        assertEquals(0, q.garbage.cells[(10 << 3) + 3].color());
        assertEquals(7, q.garbage.cells[(10 << 3) + 7].color());
        assertEquals(0, p.scoreBoard.getScore());
        // After the reset the garbage rate is back at the base speed.
        assertEquals(p.padState.baseSpeed, p.padState.garbageRate);
    }

    @Test
    public void aMatchAgainstTheCpuFinishes() {
        BattleController match = Globals.battleController;
        match.begin();
        // Player 1 is a CPU by default, since setUp never sets isCpu.
        assertTrue(Globals.playerArray[1].isCpu);
        assertTrue(runToResult(60000) > 0);
        // Player 0 plays no move, so the CPU outlasts it.
        assertEquals(2, match.getChoice());
        assertEquals(38, Globals.playerArray[1].garbage.getPhase());
        // More than one hard drop shows that the CPU placed pieces itself.
        assertTrue(Globals.playerArray[1].hardDropCount > 1);
    }
}
