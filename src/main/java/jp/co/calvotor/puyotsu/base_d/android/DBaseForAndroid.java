/*
 * Hosts the game in an Activity with a GameSurfaceView, a game thread running run() in a timed
 * loop, and a queue of Command objects that orders pause, resume, orientation-change and
 * wait-for-load work. Lifecycle callbacks call enqueueCommand, which trims or extends the queue
 * and posts the matching task on the handler. Each task ends by calling advanceQueue, which drops
 * the finished head and dispatches the next command, though ResumeTask may clear the queue
 * instead. The game loop and those tasks share the monitor of thread: the loop calls notifyAll
 * after each pass, so a waiting task proceeds between frames.
 */
package jp.co.calvotor.puyotsu.base_d.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.calvotor.puyotsu.util.math.Random;
import jp.co.calvotor.puyotsu.app.BitMaskProvider;
import jp.co.calvotor.puyotsu.app.DisplayConfigurable;
import jp.co.calvotor.puyotsu.app.KeyMapper;
import jp.co.calvotor.puyotsu.app.SceneInitializer;
import jp.co.calvotor.puyotsu.app.ScreenEventListener;
import jp.co.calvotor.puyotsu.app.ScreenHost;
import jp.co.calvotor.puyotsu.app.SoundPlayer;
import jp.co.calvotor.puyotsu.locallibrary.callback.DialogHost;
import jp.co.calvotor.puyotsu.locallibrary.puyosega.MonthlySum;
import jp.co.calvotor.puyotsu.listener.Marker;

public abstract class DBaseForAndroid extends Activity
  implements Runnable, ScreenHost, SceneInitializer, DisplayConfigurable {

  @Override
  public final String getVersionString() {
    // getVersionName yields an empty string when the package lookup fails, which gives just
    // "Ver.".
    return "Ver." + this.getVersionName();
  }

  final boolean isLandscapeSupported() {
    return this.landscapeSupported;
  }

  final boolean isPortraitSupported() {
    return this.portraitSupported;
  }

  final boolean isTabletSupported() {
    return this.tabletSupported;
  }

  @Override
  public final void configureDisplay(int width, int height, int orientation) {
    this.screenWidth = width;
    this.screenHeight = height;

    // Shifting halves with truncation, so a width of 481 gives 240.
    this.halfWidth = width >> 1;
    this.halfHeight = height >> 1;

    this.orientation = orientation;
  }

  @Override
  public final void setScreenOrientation(int screenOrientation, boolean isForce) {
    Configuration config;
    // Only the ActivityInfo landscape and portrait request codes are taken. Any other value throws.
    if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      // 画面回転をブロック
      config = getResources().getConfiguration();
      // config.orientation uses Configuration codes, not the request codes. Because && binds
      // tighter than ||, the request is skipped only when not forced and the device already has
      // the requested orientation.
      if (isForce || (config.orientation != Configuration.ORIENTATION_PORTRAIT || screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
         && (config.orientation != Configuration.ORIENTATION_LANDSCAPE || screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
        setRequestedOrientation(screenOrientation);
      }
    } else {
      throw new IllegalArgumentException(
          "screenOrientation set only ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE or ActivityInfo#SCREEN_ORIENTATION_PORTRAIT");
    }
  }

  /**
   * LoadingTask and run() use gameLoop without null checks, so it must be set before startLoading.
   */
  public final void setGameLoop(ScreenEventListener screenEventListener) {
    this.gameLoop = screenEventListener;
  }

  public final void setKeyMapper(KeyMapper keyMapper) {
    this.dataStore.setKeyMapper(keyMapper);
  }

  /**
   * Released in onDestroy when set.
   */
  public final void setStateTarget(SoundPlayer target) {
    this.stateTarget = target;
  }

  public final void setInputListener(BitMaskProvider listener) {
    this.inputController.setHitTester(listener);
  }

  public final void setLifecycleListener(DialogHost listener) {
    this.lifecycleListener = listener;
  }

  /**
   * Synchronized so that the UI thread, the loading thread and the game thread all see the value
   * that LoadingTask sets.
   */
  final synchronized boolean isLoaded() {
    return this.loaded;
  }

  @Override
  public final float getScreenScale(int screenOrientation) {
    // Returns 1.0 unless initialize has set scaleEnabled. In that case it returns 2.0
    // for landscape and 1.5 for portrait.
    float scale;
    if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      scale = this.scaleEnabled ? this.landscapeScale : 1.0F;
    } else {
      if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
        scale = this.scaleEnabled ? this.portraitScale : 1.0F;
      } else {
        throw new IllegalArgumentException(
            "screenOrientation set only ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE or ActivityInfo#SCREEN_ORIENTATION_PORTRAIT");
      }
    }

    return scale;
  }

  /**
   * Setting glView to null first makes createGlView skip shutting down any earlier view. launched
   * becomes true only here, and until then lifecycle callbacks queue no commands.
   */
  public final void startLoading() {
    glView = null;
    createGlView();
    loadTask = new LoadingTask(this);
    loadTask.execute(new Integer[0]);
    launched = true;
  }

  @Override
  public final void exitActivity() {
    if (!isFinishing()) {
      finish();
    }
  }

  @Override
  public final void begin() {
    // Frame timing used by run(): a frame is due 33 ms after the previous one and each pass sleeps
    // at least 5 ms. These values replace the 60/10 defaults.
    this.maxFrameTime = 33;
    this.minFrameTime = 5;
  }

  @Override
  public final void prepare() {
    this.dataStore.setRepeatTiming();
    this.frameTimer.setRepeat(5, 1);

    this.inputController.clearGestures();
  }

  /**
   * glView is null until startLoading runs, so this method and getRenderState need startLoading to
   * have run first.
   */
  public final GlRenderer getRenderer() {
    return this.glView.getGraphics();
  }

  public final BitmapQueue getRenderState() {
    return this.glView.getBitmapQueue();
  }

  @Override
  public final int getCurrentKeys() {
    return this.dataStore.getCurrent();
  }

  @Override
  public final int getPressedKeys() {
    return this.dataStore.getPressed();
  }

  @Override
  public final int getRepeatedKeys() {
    return this.dataStore.getRepeated();
  }

  @Override
  public final int getPressedDirections() {
    return this.inputController.getPressedDirections();
  }

  @Override
  public final int getReleasedDirections() {
    return this.inputController.getReleasedDirections();
  }

  @Override
  public final int getHeldDirections() {
    return this.inputController.getHeldDirections();
  }

  public final KeyInput getDataStore() {
    return this.dataStore;
  }

  public final KeyState getFrameTimer() {
    return this.frameTimer;
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);

    // Only portrait and landscape trigger a view rebuild. If loading has not finished, a
    // wait-for-load is queued first so the rebuild runs after the game thread exists.
    if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE) || (config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
      if (this.launched) {
        if (!isLoaded()) {
          enqueueCommand(0, 0);
        }

        enqueueCommand(3, config.orientation);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Paired with Mc3dBase.shutdown in onDestroy.
    Mc3dBase.init(this);

    // It must be requested before any setContentView call, and createGlView makes that call later.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // The volume keys then adjust the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    MonthlySum.create(this, "YOUR_APP_ID", "100");

    if ("".equals("http://monthly.example")) {
      startLoading();
    } else {
      MonthlySum.start();
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // A set listener's result is returned as is, even null, without falling back to the default.
    if (this.lifecycleListener != null) {
      return this.lifecycleListener.onCreateDialog(id);
    }

    return super.onCreateDialog(id);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // run() checks this flag on each pass and leaves its loop.
    this.destroyed = true;

    // glView is still null if startLoading never ran.
    if (this.glView != null) {
      this.glView.setPaused(true);
    }

    if (this.stateTarget != null) {
      this.stateTarget.release();
    }

    MonthlySum.release();

    Mc3dBase.shutdown();
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Before loading finishes, the game thread may not exist, and PauseTask waits on its monitor.
    // For that reason a wait-for-load command is queued ahead of the pause.
    if (this.launched) {
      if (!isLoaded()) {
        enqueueCommand(0, 0);
      }

      enqueueCommand(1, 0);
    }

    if (this.lifecycleListener != null)
      this.lifecycleListener.onPause();
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    if (this.lifecycleListener != null)
      this.lifecycleListener.onPrepareDialog(id, dialog);
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // Unlike onPause, no wait-for-load command is queued before the resume.
    if (this.launched) {
      enqueueCommand(2, 0);
    }

    if (this.lifecycleListener != null)
      this.lifecycleListener.onResume();
  }

  @Override
  protected void onStart()
  {
    super.onStart();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
  }

  @Override
  public final TouchHandler getInputController()
  {
    return this.inputController;
  }

  @Override
  public final void resumeRender() {
    this.glView.resumeRender();
  }

  final int getFullscreenFlag() {
    return this.fullscreenFlag;
  }

  @Override
  public void run() {
    // Any Throwable from a frame ends this thread and is passed to its uncaught exception handler.
    try {
      long currentTime = System.currentTimeMillis();
      this.glView.setPaused(false);

      // A frame runs only when the view is ready and neither a pause nor a view rebuild is in
      // effect. The notifyAll wakes PauseTask or ViewRestoreTask waiting on the same monitor, so
      // they proceed between frames.
      while (!this.destroyed) {
        synchronized (this.thread) {
          if ((this.glView.isRenderReady()) && (!isBusy()) && (!isSuspended())) {
            boolean shouldReload = drawFrame();

            // drawFrame's reload result is passed to the game loop before the loop is resumed and
            // a render is requested.
            this.gameLoop.setPaused(shouldReload);
            this.gameLoop.resume();
            this.glView.requestRender();
          }
          this.thread.notifyAll();
        }
        // Time left until the next frame is due
        long sleepTime = currentTime - System.currentTimeMillis();

        // Example with begin's 33/5: with the frame due at 1000 and now at 980, the gap is 20, so
        // it sleeps 20 and the next frame is due at 1033. With now at 998, the gap is 2, so it
        // sleeps 5 and the frame is due 33 ms later. A gap over 33 is cut to 33, and the due time
        // is rebased to now.
        if (sleepTime > this.minFrameTime) {
          if (sleepTime > this.maxFrameTime) {
            sleepTime = this.maxFrameTime;
            currentTime = System.currentTimeMillis();
          }
          Random.sleep(sleepTime);
          currentTime += this.maxFrameTime;
        } else {
          Random.sleep(this.minFrameTime);
          currentTime = System.currentTimeMillis() + this.maxFrameTime;
        }
      }

      return;
    } catch (Throwable t) {
      Thread current = Thread.currentThread();
      current.getUncaughtExceptionHandler().uncaughtException(current, t);
    }
  }

  final int getExtraFlag() {
    return this.extraFlag;
  }

  @Override
  public final int getHalfWidth() {
    // A size of 0 or less means configureDisplay has not yet received real sizes. These
    // getters throw NullPointerException rather than return such a value.
    if (this.halfWidth <= 0) {
      throw new NullPointerException("Screen info has not initialized yet. You need call IScreenInfo#initializeScreenInfo(int,int,int), before this method!");
    }

    return this.halfWidth;
  }

  @Override
  public final int getHalfHeight() {
    if (this.halfHeight <= 0) {
      throw new NullPointerException("Screen info has not initialized yet. You need call IScreenInfo#initializeScreenInfo(int,int,int), before this method!");
    }

    return this.halfHeight;
  }

  public final int getScreenHeight()
  {
    if (this.screenHeight <= 0) {
      throw new NullPointerException("Screen info has not initialized yet. You need call IScreenInfo#initializeScreenInfo(int,int,int), before this method!");
    }

    return this.screenHeight;
  }

  public final int getScreenWidth()
  {
    if (this.screenWidth <= 0) {
      throw new NullPointerException("Screen info has not initialized yet. You need call IScreenInfo#initializeScreenInfo(int,int,int), before this method!");
    }

    return this.screenWidth;
  }

  public final int getOrientation()
  {
    // An orientation of 0 counts as set; only the -1 from the constructor throws.
    if (this.orientation < 0) {
      throw new NullPointerException("Screen info has not initialized yet. You need call IScreenInfo#initializeScreenInfo(int,int,int), before this method!");
    }

    return this.orientation;
  }

  @Override
  public final void initialize() {
    // Fullscreen is chosen for landscape and not for portrait; ViewRestoreTask reads these two
    // flags when it rebuilds the view.
    this.landscapeFullscreen = true;
    this.portraitFullscreen = false;
    this.landscapeScale = 2.0F;
    this.portraitScale = 1.5F;
    this.scaleEnabled = true;
  }

  public final Handler getHandler() {
    return this.handler;
  }

  private final boolean landscapeSupported;
  private final boolean portraitSupported;
  private final boolean tabletSupported;
  /**
   * GlRenderer passes both of these flag values to BaseTexture.
   */
  private final int fullscreenFlag;
  private final int extraFlag;
  /**
   * Created once by LoadingTask. Its monitor is the lock run() holds during a frame and the one
   * PauseTask and ViewRestoreTask wait on.
   */
  Thread thread;
  boolean destroyed;
  private int screenWidth;
  private int screenHeight;
  private int halfWidth;
  private int halfHeight;
  /**
   * True from the dispatch of a pause until ResumeTask handles it. It changes how resume and
   * orientation requests are queued, and it makes ViewRestoreTask skip its rebuild.
   */
  private boolean busy;
  /**
   * Set by ResumeTask and consumed by the next drawFrame, which then resets input state.
   */
  boolean reloadRequested;
  private boolean loaded;
  /**
   * True while ViewRestoreTask replaces the view; run() skips frames in the meantime.
   */
  private boolean suspended;
  KeyInput dataStore;
  private KeyState frameTimer;
  private TouchHandler inputController;
  private Marker sceneHolder;

  private int orientation;
  private DialogHost lifecycleListener;
  /**
   * Set by startLoading; lifecycle callbacks queue commands only after that.
   */
  private boolean launched;
  private boolean scaleEnabled;
  private float portraitScale;
  private float landscapeScale;
  boolean landscapeFullscreen;
  boolean portraitFullscreen;
  GameSurfaceView glView;
  private SoundPlayer stateTarget;
  LoadingTask loadTask;
  /**
   * Created on the thread that constructs the activity, so posted tasks run on that thread's
   * Looper.
   */
  private Handler handler = new Handler();
  ScreenEventListener gameLoop;
  /**
   * These defaults hold until begin() replaces them with 33 and 5.
   */
  private int maxFrameTime = 60;
  private int minFrameTime = 10;
  private PointerSlotPool sceneRef = null;
  /**
   * The head is the command currently being carried out. Capacity is 5, and offer drops a command
   * when the queue is full.
   */
  LinkedBlockingQueue commandQueue;

  public DBaseForAndroid()
  {
    setBusy(false);
    this.reloadRequested = false;
    setLoaded(false);
    this.fullscreenFlag = 1024;
    this.extraFlag = 2048;
    this.landscapeSupported = true;
    this.portraitSupported = true;
    this.tabletSupported = true;
    this.dataStore = new KeyInput();
    this.frameTimer = new KeyState();
    this.inputController = new TouchHandler(this);
    // Zero sizes and orientation -1 mark the screen info as unset, so its getters throw until a
    // real configureDisplay call.
    configureDisplay(0, 0, -1);
    this.lifecycleListener = null;
    this.commandQueue = new LinkedBlockingQueue(5);
    this.sceneRef = null;
    this.launched = false;
    this.glView = null;
    this.stateTarget = null;
  }

  final synchronized boolean isBusy() {
    return this.busy;
  }

  private synchronized boolean isSuspended() {
    return this.suspended;
  }

  /**
   * Called by a task when its command is done: poll removes that finished head, and the new head,
   * if any, is dispatched.
   */
  final synchronized void advanceQueue()
  {
    this.commandQueue.poll();

    Command command = (Command)this.commandQueue.peek();

    if (command != null)
      dispatchCommand(command);
  }

  final void createGlView()
  {
    // An existing view is shut down before it is replaced. setContentView then shows the new view,
    // and focus is requested so that it receives key input.
    if (this.glView != null) {
      this.glView.shutdown();
    }

    this.glView = new GameSurfaceView(this);
    setContentView(this.glView);
    this.glView.requestFocus();
  }

  /**
   * Synchronized on the activity, so a reload flag set by ResumeTask is read and cleared in one
   * step. On reload, key, timer and pointer state is reset before this frame's update.
   */
  private synchronized boolean drawFrame() {
    boolean shouldReload = this.reloadRequested;

    this.reloadRequested = false;

    if (shouldReload) {
      this.dataStore.reset();
      this.frameTimer.clearAll();

      this.inputController.clearPointers();

      if (this.sceneHolder != null) {
        Marker holder = this.sceneHolder;
        Marker sameHolder = this.sceneHolder;
      }
    }

    this.dataStore.update();
    this.frameTimer.update();
    this.inputController.releasePointers();

    // The listener can also force the reload result, without the input reset above.
    if ((this.lifecycleListener != null) && (this.lifecycleListener.actResumeMonthlySum())) {
      shouldReload = true;
    }

    return shouldReload;
  }

  private String getVersionName() {
    String version = "";
    try
    {
      PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
      // On NameNotFoundException the version stays empty.
      version = packInfo.versionName;
    }
    catch (PackageManager.NameNotFoundException e) {
    }
    return version;
  }

  // Command types: 0 wait for loading, 1 pause, 2 resume, 3 orientation change
  private synchronized void enqueueCommand(int type, int value) {
    switch (type) {
    // Queued and dispatched straight away, whatever is already in the queue.
    case 0:
      Command command = new Command(0, 0);

      this.commandQueue.offer(command);
      dispatchCommand(command);

      break;
    case 1:
      // The head is the command in progress and is kept. A repeated pause collapses onto a running
      // pause; any other running command gets one pause queued behind it, and whatever else was
      // waiting is discarded.
      Command curCommand = (Command)this.commandQueue.peek();
      if (curCommand == null) {
        Command pauseCommand = new Command(1, 0);
        this.commandQueue.offer(pauseCommand);
        dispatchCommand(pauseCommand);
      } else if (curCommand.getType() == 1) {
        this.commandQueue.clear();
        this.commandQueue.offer(curCommand);
      } else {
        this.commandQueue.clear();
        this.commandQueue.offer(curCommand);
        this.commandQueue.offer(new Command(1, 0));
      }
      break;
    case 2:
      // busy is false when no pause has been dispatched since the last resume, so there is nothing
      // to undo and pending commands are discarded.
      if (!isBusy()) {
        this.commandQueue.clear();
      } else {
        curCommand = (Command)this.commandQueue.peek();
        if (curCommand == null) {
          Command resumeCommand = new Command(2, 0);
          this.commandQueue.offer(resumeCommand);
          dispatchCommand(resumeCommand);
        } else if (curCommand.getType() == 2) {
          this.commandQueue.clear();
          this.commandQueue.offer(curCommand);
        } else {
          this.commandQueue.offer(new Command(2, 0));
        }
      }
      break;
    case 3:
      Command commandFirst = (Command)this.commandQueue.peek();
      if (commandFirst == null) {
        // With an empty queue while busy (a pause has completed and no resume has run yet), the
        // request is dropped.
        if (!isBusy()) {
          Command viewCommand = new Command(3, value);
          this.commandQueue.offer(viewCommand);
          dispatchCommand(viewCommand);
        }
      }
      else {
        // Copies the queue to find its last command and its length; the copy is also used to
        // rebuild the queue below.
        LinkedBlockingQueue queue = new LinkedBlockingQueue(5);

        int count = 0;

        Command command2 = null;
        Iterator it = this.commandQueue.iterator();
        while (it.hasNext()) {
          count++;
          command2 = (Command)it.next();
          queue.offer(command2);
        }
        int type2 = command2.getType();
        int value2 = command2.getValue();
        // When the last queued command is a pause, only the local copy is cleared, so the new
        // orientation is not queued.
        if (type2 == 1) {
          queue.clear();
        } else if (type2 == 2) {
          this.commandQueue.offer(new Command(3, value));
        } else if (type2 == 3) {
          if (value2 != value) {
            // Example: if the queue is [pause running, resume, orientation 2] and a change to 1
            // arrives, count is 3, so the queue is rebuilt as [pause, resume, orientation 1]. If
            // only [orientation 2] is running, orientation 1 is appended instead. An equal value
            // queues nothing.
            if (count == 1) {
              this.commandQueue.offer(new Command(3, value));
            } else {
              this.commandQueue.clear();
              it = queue.iterator();
              for (int i = 0; i < count - 1; i++) {
                Command command3 = (Command)it.next();
                this.commandQueue.offer(command3);
              }
              this.commandQueue.offer(new Command(3, value));
            }
          }
        } else if (type2 == 0) {
          this.commandQueue.offer(new Command(3, value));
        }
      }
      break;
    }
  }

  /**
   * Each command becomes a task posted on the handler. A pause sets busy before posting, so
   * requests queued after it see that flag.
   */
  private void dispatchCommand(Command command)
  {
    switch (command.getType()) {
    case 0:
      this.handler.post(new WaitForLoadTask(this));
      break;
    case 1:
      setBusy(true);
      this.handler.post(new PauseTask(this));
      break;
    case 2:
      this.handler.post(new ResumeTask(this));
      break;
    case 3:
      this.handler.post(new ViewRestoreTask(this, command.getValue()));
    }
  }

  final synchronized void setBusy(boolean flg)
  {
    this.busy = flg;
  }

  final synchronized void setLoaded(boolean loaded)
  {
    this.loaded = loaded;
  }

  public final synchronized void setSuspended(boolean flg)
  {
    this.suspended = flg;
  }
}
