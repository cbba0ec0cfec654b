/*
 * Holds every shared service, panel, scene and table of the program in public static fields,
 * reached from anywhere as Globals.x. initialize() fills them from the host screen in a fixed
 * order. It sets up input and faders first, then platform services, the buffer source and audio,
 * then the stream loader and canvas. Next come the panels and scenes that take the buffer source
 * and releaser, then the game data, and last the scene table and the SceneManager that receives
 * it. Until initialize() has run every field is null, and the private constructor keeps the class
 * from being instantiated.
 */
package jp.co.calvotor.puyotsu.registry;

import android.app.Activity;
import android.content.Context;

import jp.co.calvotor.puyotsu.app.SceneInitializer;
import jp.co.calvotor.puyotsu.app.ScreenHost;
import jp.co.calvotor.puyotsu.audio.AudioPresenter;
import jp.co.calvotor.puyotsu.audio.DefaultAudioPresenter;
import jp.co.calvotor.puyotsu.base_d.android.DBaseForAndroid;
import jp.co.calvotor.puyotsu.board.BattleController;
import jp.co.calvotor.puyotsu.board.GameContext;
import jp.co.calvotor.puyotsu.board.PlayerState;
import jp.co.calvotor.puyotsu.field.action.ActionTable;
import jp.co.calvotor.puyotsu.listener.Codec;
import jp.co.calvotor.puyotsu.listener.Storage;
import jp.co.calvotor.puyotsu.listener.Toggle;
import jp.co.calvotor.puyotsu.listener.UrlHandler;
import jp.co.calvotor.puyotsu.listener.Volume;
import jp.co.calvotor.puyotsu.flags.GameFlags;
import jp.co.calvotor.puyotsu.extra.scene.AchievementScene;
import jp.co.calvotor.puyotsu.extra.scene.BonusScene;
import jp.co.calvotor.puyotsu.extra.scene.CreditScene;
import jp.co.calvotor.puyotsu.extra.scene.HelpScene;
import jp.co.calvotor.puyotsu.extra.scene.RankScene;
import jp.co.calvotor.puyotsu.extra.scene.StaffScene;
import jp.co.calvotor.puyotsu.locallibrary.callback.SubIdProvider;
import jp.co.calvotor.puyotsu.locallibrary.render.BufferSource;
import jp.co.calvotor.puyotsu.locallibrary.render.Canvas;
import jp.co.calvotor.puyotsu.locallibrary.render.GraphicsBufferSource;
import jp.co.calvotor.puyotsu.locallibrary.input.InputState;
import jp.co.calvotor.puyotsu.locallibrary.input.SharedCache;
import jp.co.calvotor.puyotsu.locallibrary.puyosega.MonthlySum;
import jp.co.calvotor.puyotsu.locallibrary.scene.SceneManager;
import jp.co.calvotor.puyotsu.locallibrary.scene.Stage;
import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.panel.CounterPanel;
import jp.co.calvotor.puyotsu.effect.EffectController;
import jp.co.calvotor.puyotsu.playfield.PlayField;
import jp.co.calvotor.puyotsu.ui.panel.GamePanel;
import jp.co.calvotor.puyotsu.battle.stage.GameStage;
import jp.co.calvotor.puyotsu.game.layer.MenuLayer;
import jp.co.calvotor.puyotsu.nextpanel.NextPanel;
import jp.co.calvotor.puyotsu.opponentboard.OpponentBoard;
import jp.co.calvotor.puyotsu.nextdisplay.NextPieceView;
import jp.co.calvotor.puyotsu.playerboard.PlayerBoard;
import jp.co.calvotor.puyotsu.hud.PreviewPanel;
import jp.co.calvotor.puyotsu.battle.hud.Renderer;
import jp.co.calvotor.puyotsu.resultpanel.ResultPanel;
import jp.co.calvotor.puyotsu.preview.PreviewField;
import jp.co.calvotor.puyotsu.scoreboard.ScoreBoard;
import jp.co.calvotor.puyotsu.stagepanel.DualPanel;
import jp.co.calvotor.puyotsu.stagepanel.TriplePanel;
import jp.co.calvotor.puyotsu.stage.panel.StageScene;
import jp.co.calvotor.puyotsu.stage.preview.PreviewScene;
import jp.co.calvotor.puyotsu.platform.android.AndroidLocalStorage;
import jp.co.calvotor.puyotsu.platform.android.AndroidStereoEffect;
import jp.co.calvotor.puyotsu.platform.android.AndroidUrlOpener;
import jp.co.calvotor.puyotsu.platform.android.AndroidVibration;
import jp.co.calvotor.puyotsu.platform.android.HttpDownloadTask;
import jp.co.calvotor.puyotsu.puyotsu_tenkey.state.TenkeyMenuState;
import jp.co.calvotor.puyotsu.puyotsu_tenkey.scene.TenkeyScene;
import jp.co.calvotor.puyotsu.ranking.ContinueSlots;
import jp.co.calvotor.puyotsu.ranking.Ranking;
import jp.co.calvotor.puyotsu.ranking.SaveSlots;
import jp.co.calvotor.puyotsu.settings.Settings;
import jp.co.calvotor.puyotsu.client.android.asset.AssetBitmapLoader;
import jp.co.calvotor.puyotsu.client.android.asset.ResourceReleaser;
import jp.co.calvotor.puyotsu.resource.Listener;
import jp.co.calvotor.puyotsu.resource.Loader;
import jp.co.calvotor.puyotsu.game.NullTag;
import jp.co.calvotor.puyotsu.game.Tag;
import jp.co.calvotor.puyotsu.savedata.RegData;
import jp.co.calvotor.puyotsu.game.progress.Counter;
import jp.co.calvotor.puyotsu.game.progress.ScoreTracker;
import jp.co.calvotor.puyotsu.game.progress.TurnState;
import jp.co.calvotor.puyotsu.scene.timed.BoardView;
import jp.co.calvotor.puyotsu.scene.timed.TimedScene;
import jp.co.calvotor.puyotsu.scene.boot.BootScene;
import jp.co.calvotor.puyotsu.render.LoadingScreen;
import jp.co.calvotor.puyotsu.render.SceneRenderer;
import jp.co.calvotor.puyotsu.scene.exit.ExitScene;
import jp.co.calvotor.puyotsu.mode.stage.GameModeHandler;
import jp.co.calvotor.puyotsu.mode.result.StageFlow;
import jp.co.calvotor.puyotsu.scene.GameMenuScene;
import jp.co.calvotor.puyotsu.scene.TutorialScene;
import jp.co.calvotor.puyotsu.scene.loading.LoadingScene;
import jp.co.calvotor.puyotsu.scene.menu3.MenuScene;
import jp.co.calvotor.puyotsu.scene.menu.ChoiceScene;
import jp.co.calvotor.puyotsu.scene.menu.ConfirmScene;
import jp.co.calvotor.puyotsu.scene.menu.OptionScene;
import jp.co.calvotor.puyotsu.scene.menu.ResultScene;
import jp.co.calvotor.puyotsu.scene.menu.StageIntroAltScene;
import jp.co.calvotor.puyotsu.scene.menu.StageIntroScene;
import jp.co.calvotor.puyotsu.scene.menu.SubMenuScene;
import jp.co.calvotor.puyotsu.scene.stageselect.StageSelectScene;
import jp.co.calvotor.puyotsu.scene.menu2.SelectScreen;
import jp.co.calvotor.puyotsu.mode.result.ProgressModeHandler;
import jp.co.calvotor.puyotsu.mode.result.ResultModeHandler;
import jp.co.calvotor.puyotsu.mode.result.SelectModeHandler;
import jp.co.calvotor.puyotsu.mode.result.ChoiceDialog;
import jp.co.calvotor.puyotsu.mode.stage.Sequence;
import jp.co.calvotor.puyotsu.scene.redirect.RedirectScene;
import jp.co.calvotor.puyotsu.loader.StreamLoader;

public final class Globals {

    private Globals() {
    }

    public static BattleController battleController;
    public static BufferSource resourceFactory;
    /**
     * Holds a ResourceReleaser and is passed as the second argument to every panel and scene
     * constructor that takes one.
     */
    public static Listener resourceReleaser;
    /**
     * TenkeyMenuState refreshes this fader for its brightness changes and polls allReady() to time
     * its phase changes.
     */
    public static CounterPanel fader;
    public static CounterPanel pauseFader;
    /**
     * Wraps assetLoader. Scenes enqueue resource caches on it, call start(), and poll isActive()
     * to learn when loading has finished.
     */
    public static StreamLoader streamLoader;
    public static PreviewPanel previewPanel;
    public static DualPanel dataMenuView;
    public static TriplePanel triplePanel;
    public static GamePanel gamePanel;
    public static PlayField playField;
    public static ResultPanel stageSelectView;
    public static ScoreBoard scoreBoard;
    public static EffectController effectController;
    /**
     * Fully qualified because the imported ResultPanel, from another package, already types
     * stageSelectView.
     */
    public static jp.co.calvotor.puyotsu.scoreboard2.ResultPanel resultPanel;
    public static Counter[] counters;
    public static NextPieceView nextPieceView;
    public static Renderer renderer;
    public static MenuLayer menuLayer;
    public static PreviewField previewField;
    public static SceneRenderer sceneRenderer;
    public static BoardView boardView;
    public static NextPanel nextPanel;
    public static PlayerBoard playerBoard;
    public static StageScene stageScene;
    public static GameStage gameStage;
    public static PreviewScene previewScene;
    public static OpponentBoard opponentBoard;
    public static PlayerState[] playerArray;
    public static TenkeyScene tenkeyScene;
    /**
     * Public and non-final like every field here, so any code can replace an entry. SceneManager
     * receives this same array.
     */
    public static Step[] sceneTable;
    public static SceneManager sceneManager;
    public static GameContext gameContext;
    public static Stage activeScene;
    public static Volume volume;
    public static Toggle vibration;
    public static SceneInitializer sceneInitializer;
    public static TurnState turnState;
    public static ScoreTracker scoreTracker;
    /**
     * The runtime array type is AndroidLocalStorage[], so storing any other Codec implementation
     * here throws ArrayStoreException.
     */
    public static Codec[] pageArray;
    public static Canvas canvas;
    public static Storage platformAdapter;
    /**
     * Bound to the activity; TenkeyMenuState hands it the full address to open.
     */
    public static UrlHandler urlOpener;
    public static Sequence sequence;
    public static ScreenHost appHolder;
    public static Loader assetLoader;
    public static Ranking[] rankingRows;
    public static ContinueSlots continueSlots;
    public static SaveSlots saveSlots;
    public static RegData regData;
    /**
     * Queried by the menu states through isPressed() with integer key codes.
     */
    public static InputState inputState;
    /**
     * Holds the touch areas that scenes register with setArea() and test with isTouched().
     * TenkeyMenuState clears and resets it both before registering its areas and on exit.
     */
    public static SharedCache sharedCache;
    public static Tag tag;
    public static Settings settings;
    public static AudioPresenter audio;
    public static ActionTable actions;
    public static ChoiceDialog choiceDialog;
    /**
     * Supplies the encryption sub ID that TenkeyMenuState appends to the address it opens.
     */
    public static SubIdProvider monthlySum;
    public static StageFlow stageFlow;

    /**
     * The screen must also be a SceneInitializer, an Activity, a Context and a DBaseForAndroid,
     * since it is cast to each below. Otherwise a ClassCastException stops initialisation partway
     * and leaves every later field null.
     */
    public static void initialize(ScreenHost screen) {
        appHolder = screen;
        inputState = new InputState(appHolder);
        sharedCache = new SharedCache(appHolder);
        fader = new CounterPanel();
        pauseFader = new CounterPanel();
        // Both faders are refreshed once at start; TenkeyMenuState refreshes the main one again
        // before each of its brightness changes.
        fader.refresh();
        pauseFader.refresh();
        // The same object as screen, kept under its SceneInitializer type.
        sceneInitializer = (SceneInitializer) screen;
        // Eight storage pages, each opened on the activity with its own index from 0 to 7.
        pageArray = new AndroidLocalStorage[8];
        for (int i = 0; i < pageArray.length; i++) {
            pageArray[i] = new AndroidLocalStorage((Activity) screen, i);
        }
        vibration = new AndroidVibration((Activity) screen);
        // The Storage slot holds an HTTP download task.
        platformAdapter = new HttpDownloadTask();
        urlOpener = new AndroidUrlOpener((Activity) screen);
        // resourceFactory must exist before canvas and before every scene constructor below
        // that takes it.
        resourceFactory = GraphicsBufferSource.create(((DBaseForAndroid) appHolder).getRenderer());
        assetLoader = new AssetBitmapLoader((DBaseForAndroid) appHolder);
        resourceReleaser = new ResourceReleaser();
        // Needs the screen as an Android Context.
        audio = new DefaultAudioPresenter((Context) screen);
        ((DBaseForAndroid) appHolder).setStateTarget(audio.getPlayer());
        // The activity was just given the audio player to release; sounds are initialised only after that.
        audio.initSounds();
        tag = new NullTag();
        // Taken from the MonthlySum singleton rather than built here.
        monthlySum = MonthlySum.getInstance();
        volume = new AndroidStereoEffect();
        // Wraps assetLoader, which is why assetLoader is created earlier.
        streamLoader = new StreamLoader(assetLoader);
        // Built from resourceFactory, the same source the panels below receive; TenkeyScene
        // registers its slot bank on it with setBuffer().
        canvas = resourceFactory.createRenderer();
        playerBoard = new PlayerBoard(resourceFactory, resourceReleaser);
        previewScene = new PreviewScene(resourceFactory, resourceReleaser);
        opponentBoard = new OpponentBoard(resourceFactory, resourceReleaser);
        gameStage = new GameStage(resourceFactory, resourceReleaser);
        stageScene = new StageScene(resourceFactory, resourceReleaser);
        previewPanel = new PreviewPanel(resourceFactory, resourceReleaser);
        dataMenuView = new DualPanel(resourceFactory, resourceReleaser);
        triplePanel = new TriplePanel(resourceFactory, resourceReleaser);
        // TenkeyScene's constructor uses both resourceFactory and resourceReleaser, so both have
        // to be set before this line, as they are.
        tenkeyScene = new TenkeyScene(resourceFactory, resourceReleaser);
        gamePanel = new GamePanel(resourceFactory, resourceReleaser);
        playField = new PlayField(resourceFactory, resourceReleaser);
        stageSelectView = new ResultPanel(resourceFactory, resourceReleaser);
        scoreBoard = new ScoreBoard(resourceFactory, resourceReleaser);
        effectController = new EffectController(resourceFactory, resourceReleaser);
        resultPanel = new jp.co.calvotor.puyotsu.scoreboard2.ResultPanel(resourceFactory, resourceReleaser);
        nextPieceView = new NextPieceView(resourceFactory, resourceReleaser);
        renderer = new Renderer(resourceFactory, resourceReleaser);
        // Two counters, created with indexes 0 and 1, like playerArray below.
        counters = new Counter[2];
        for (int i = 0; i < counters.length; i++) {
            counters[i] = new Counter(i);
        }
        menuLayer = new MenuLayer(resourceFactory, resourceReleaser);
        previewField = new PreviewField(resourceFactory, resourceReleaser);
        sceneRenderer = new SceneRenderer(resourceFactory, resourceReleaser);
        boardView = new BoardView(resourceFactory, resourceReleaser);
        nextPanel = new NextPanel(resourceFactory, resourceReleaser);
        // RegData is a singleton obtained with the activity.
        regData = RegData.getInstance((Activity) screen);
        settings = new Settings();
        rankingRows = new Ranking[3];
        for (int i = 0; i < rankingRows.length; i++) {
            rankingRows[i] = new Ranking();
        }
        saveSlots = new SaveSlots();
        continueSlots = new ContinueSlots();
        turnState = new TurnState();
        scoreTracker = new ScoreTracker();
        playerArray = new PlayerState[2];
        playerArray[0] = new PlayerState(0);
        playerArray[1] = new PlayerState(1);
        gameContext = new GameContext();
        battleController = new BattleController();
        actions = new ActionTable();
        actions.initActions();
        sequence = new Sequence();
        choiceDialog = new ChoiceDialog();
        stageFlow = new StageFlow();
        // The 29 slots cover scene numbers 0 to 28, and all of them are filled below, though not
        // in numeric order, since 13 to 15 come after 21.
        sceneTable = new Step[29];
        // The loading screen becomes the active stage and is started before the scene table is
        // filled. It is then passed to SceneManager together with the table.
        activeScene = new LoadingScreen();
        GameFlags.isEnabled();
        activeScene.begin();
        sceneTable[0] = new BootScene();
        sceneTable[1] = new LoadingScene();
        sceneTable[2] = new TimedScene();
        // Scene 3, the number TenkeyMenuState enqueues after its fade-out, is this ExitScene,
        // which also receives the screen.
        sceneTable[3] = new ExitScene(screen);
        sceneTable[4] = new MenuScene();
        sceneTable[5] = new SubMenuScene();
        sceneTable[6] = new RedirectScene();
        sceneTable[7] = new GameMenuScene();
        sceneTable[8] = new TutorialScene();
        sceneTable[9] = new StageSelectScene();
        sceneTable[10] = new jp.co.calvotor.puyotsu.scene.menu2.MenuScene();
        sceneTable[11] = new SelectScreen();
        sceneTable[12] = new ResultScene();
        sceneTable[16] = new ChoiceScene();
        sceneTable[17] = new OptionScene();
        sceneTable[18] = new ConfirmScene();
        sceneTable[19] = new StageIntroScene();
        sceneTable[20] = new StageIntroAltScene();
        sceneTable[21] = new GameModeHandler();
        sceneTable[13] = new ResultModeHandler();
        sceneTable[14] = new SelectModeHandler();
        sceneTable[15] = new ProgressModeHandler();
        sceneTable[22] = new TenkeyMenuState();
        sceneTable[23] = new CreditScene();
        sceneTable[24] = new BonusScene();
        sceneTable[25] = new StaffScene();
        sceneTable[26] = new HelpScene();
        sceneTable[27] = new RankScene();
        sceneTable[28] = new AchievementScene();
        // Built last because it takes the screen, the audio player, the active stage and the
        // filled table. The same audio player was handed to the activity earlier.
        sceneManager = new SceneManager(screen, audio.getPlayer(), activeScene, sceneTable);
    }
}
