package jp.co.calvotor.puyotsu.scene.menu;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import jp.co.calvotor.puyotsu.app.ScreenHost;
import jp.co.calvotor.puyotsu.app.SoundPlayer;
import jp.co.calvotor.puyotsu.audio.AudioPresenter;
import jp.co.calvotor.puyotsu.base_d.android.DBaseForAndroid;
import jp.co.calvotor.puyotsu.base_d.android.Mc3dBase;
import jp.co.calvotor.puyotsu.battle.stage.GameStage;
import jp.co.calvotor.puyotsu.effect.EffectController;
import jp.co.calvotor.puyotsu.game.progress.ScoreTracker;
import jp.co.calvotor.puyotsu.game.progress.TurnState;
import jp.co.calvotor.puyotsu.loader.StreamLoader;
import jp.co.calvotor.puyotsu.locallibrary.input.InputState;
import jp.co.calvotor.puyotsu.locallibrary.input.SharedCache;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.scene.SceneManager;
import jp.co.calvotor.puyotsu.locallibrary.scene.Stage;
import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.mode.stage.Sequence;
import jp.co.calvotor.puyotsu.nextpanel.NextPanel;
import jp.co.calvotor.puyotsu.panel.CounterPanel;
import jp.co.calvotor.puyotsu.playfield.PlayField;
import jp.co.calvotor.puyotsu.registry.Globals;
import jp.co.calvotor.puyotsu.resource.Listener;
import jp.co.calvotor.puyotsu.resource.Loader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Screens 5, 12, 16 and 17, each entered from its caller over the real SceneManager and views, with
 * the other scenes as markers. The views load from a loader that reads nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.norvovel.eruption.android", shadows = {
    jp.co.calvotor.puyotsu.host.ShadowGlThread.class, jp.co.calvotor.puyotsu.host.ShadowGraphics3D.class,
    jp.co.calvotor.puyotsu.host.ShadowCamera.class, jp.co.calvotor.puyotsu.host.ShadowTransform.class,
    jp.co.calvotor.puyotsu.host.ShadowAppearance.class, jp.co.calvotor.puyotsu.host.ShadowVertexBuffer.class,
    jp.co.calvotor.puyotsu.host.ShadowIndexBuffer.class, jp.co.calvotor.puyotsu.host.ShadowTexture.class})
public class ModeScreensTest {
    public static class Base extends DBaseForAndroid {}

    private static final int OK = 0x10020, BACK = 0x100000, DOWN = 0x8100, RIGHT = 0x4040;

    private final List<Integer> entered = new ArrayList<Integer>();
    private int keys;

    @SuppressWarnings("unchecked")
    private static <T> T quiet(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
            Class<?> r = m.getReturnType();
            return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : null;
        });
    }

    /** A scene of the table outside this test: it only records that it was entered. */
    private Step mark(int id) {
        return (Step) Proxy.newProxyInstance(Step.class.getClassLoader(), new Class<?>[] { Step.class }, (p, m, a) -> {
            if (m.getName().equals("enter")) {
                entered.add(id);
            }
            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    @Before
    public void setUp() throws Exception {
        Base base = Robolectric.buildActivity(Base.class).get();
        base.configureDisplay(320, 224, 0);
        Mc3dBase.init(base);
        Method glView = DBaseForAndroid.class.getDeclaredMethod("createGlView");
        glView.setAccessible(true);
        glView.invoke(base);
        ScreenHost host = (ScreenHost) Proxy.newProxyInstance(ScreenHost.class.getClassLoader(),
                new Class<?>[] { ScreenHost.class }, (p, m, a) -> m.getName().equals("getPressedKeys")
                        ? Integer.valueOf(keys) : m.getName().equals("getInputController") ? base.getInputController()
                        : m.getReturnType() == int.class ? Integer.valueOf(0) : null);
        Globals.fontCache = new InputState(host);
        Globals.sharedCache = new SharedCache(host);
        Globals.saveDataA = new CounterPanel();
        Globals.soundPlayer = new StreamLoader(quiet(Loader.class));
        Globals.settings = quiet(AudioPresenter.class);
        Globals.screenHolder = quiet(Canvas.class);
        Globals.unlockTable = new Sequence();
        Globals.itemCatalog = new TurnState();
        Globals.itemCatalogB = new ScoreTracker();
        BufferSource buffers = quiet(BufferSource.class);
        Listener listener = quiet(Listener.class);
        Globals.menuI = new GameStage(buffers, listener);
        Globals.stageT = new NextPanel(buffers, listener);
        Globals.stageF = new PlayField(buffers, listener);
        Globals.stageI = new EffectController(buffers, listener);
        Step[] table = new Step[29];
        for (int i = 0; i < table.length; i++) {
            table[i] = mark(i);
        }
        table[5] = new SubMenuScene();
        table[12] = new ResultScene();
        table[16] = new ChoiceScene();
        table[17] = new OptionScene();
        Globals.systemLoader = new SceneManager(host, quiet(SoundPlayer.class), quiet(Stage.class), table);
    }

    /** Enters scene id over the stage, then runs frames until another scene is entered. */
    private int run(int id, int... pressed) {
        Globals.systemLoader.enqueueLoad(id);
        return frames(pressed);
    }

    /** Runs frames, a key of pressed every 40 frames, until a scene is entered; returns its id. */
    private int frames(int... pressed) {
        entered.clear();
        for (int frame = 0; frame < 2000 && entered.isEmpty(); frame++) {
            while (Globals.soundPlayer.isActive()) {
                Thread.yield();
            }
            keys = frame / 40 < pressed.length && frame % 40 == 39 ? pressed[frame / 40] : 0;
            Globals.fontCache.clear();
            Globals.systemLoader.resume(false);
        }
        return entered.isEmpty() ? -1 : entered.get(0);
    }

    @Test
    public void modeChoiceStartsTheChosenModeAtItsFirstScreen() {
        assertEquals(4, run(5, BACK));
        assertEquals(9, run(5, DOWN, OK));
        assertEquals(1, Globals.itemCatalog.getType());
        assertEquals(10, run(5, DOWN, DOWN, OK));
        assertEquals(12, run(5, OK));
        assertEquals(1, Globals.itemCatalog.getTarget());
    }

    @Test
    public void stageIntroLeadsToTheMatchOrAfterTheDialogToTheTitle() {
        Globals.itemCatalog.start(0);
        assertEquals(13, run(12, OK));
        assertEquals(21, run(12, BACK));
        // The dialog answers yes and ends.
        Globals.unlockTable.selectIndex(0);
        Globals.systemLoader.rewind();
        assertEquals(3, frames());
    }

    @Test
    public void aLostRoundContinuesWhereTheModeGoesOnOrGivesUpToTheTitle() {
        Globals.itemCatalog.start(1);
        assertEquals(9, run(16, OK));
        assertEquals(1, Globals.itemCatalogB.getCounter());
        Globals.itemCatalog.start(2);
        assertEquals(11, run(16, OK));
        assertEquals(3, run(16, RIGHT, OK));
    }

    @Test
    public void theEndOfAModePlaysItsFivePartsThenShowsTheTitle() {
        assertEquals(3, run(17));
    }
}
