package jp.co.calvotor.puyotsu.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import jp.co.calvotor.puyotsu.base_d.android.DBaseForAndroid;
import jp.co.calvotor.puyotsu.board.PlayerState;
import jp.co.calvotor.puyotsu.board.PuyoPiece;
import jp.co.calvotor.puyotsu.locallibrary.scene.Step;
import jp.co.calvotor.puyotsu.locallibrary.util.collection.ObjectStack;
import jp.co.calvotor.puyotsu.registry.Globals;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts an app as its user does: the Activity is created, the monthly subscription page is shown,
 * and the test plays the paying page by calling its JavaScript interface's start().
 */
public final class GameHarness<T extends DBaseForAndroid> {
  public final ActivityController<T> controller;
  public final T activity;

  public GameHarness(Class<T> app) {
    // The host knows each track as playable media, as a device's player does.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 0));
    controller = Robolectric.buildActivity(app).setup();
    activity = controller.get();
  }

  /** Ends the app as the system does: the pause task runs before the activity stops. */
  public void finish() {
    controller.pause();
    idle();
    controller.stop().destroy();
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  public View content() {
    idle();
    return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  /** The paying page: only tests call this. */
  public void pay() throws Exception {
    Object page = shadowOf((WebView) content()).getJavascriptInterface("android");
    Method start = page.getClass().getMethod("start");
    start.setAccessible(true);
    start.invoke(page);
  }

  /** Pays, then waits until the boot load has run and the game thread draws frames. */
  public GameHarness<T> startPaid() throws Exception {
    // Statics outlive an earlier test's game in this JVM: wait for this start's own.
    Globals.sceneManager = null;
    pay();
    waitUntil(() -> Globals.sceneManager != null && top() != null, 20000);
    return this;
  }

  public static Step top() {
    try {
      Field f = Globals.sceneManager.getClass().getDeclaredField("stack");
      f.setAccessible(true);
      ObjectStack stack = (ObjectStack) f.get(Globals.sceneManager);
      return stack.size() > 1 ? (Step) stack.peek() : null;
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Presses key until scene id is on top. */
  public void go(int key, int id) {
    waitUntil(() -> {
      key(key);
      return top() == Globals.sceneTable[id];
    }, 20000);
  }

  public void waitForScene(int id, long ms) {
    waitUntil(() -> top() == Globals.sceneTable[id], ms);
  }

  public interface Condition {
    boolean holds();
  }

  public static void waitUntil(Condition c, long ms) {
    long end = System.currentTimeMillis() + ms;
    while (!c.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** A key pressed and released on the game view, held for a few frames. */
  public void key(int keyCode) {
    View view = content();
    view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    sleep(150);
    view.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    sleep(150);
  }

  /** A tap at a point of the 320x224 logical screen, held for a few frames. */
  public void tap(int x, int y) {
    swipe(x, y, x, y);
  }

  /** A tap on the middle of touch area id as the screen has registered it; none while it has none. */
  public void tapArea(int id) {
    try {
      Field f = Globals.sharedCache.getClass().getDeclaredField("areas");
      f.setAccessible(true);
      Object area = ((Object[]) f.get(Globals.sharedCache))[id];
      if (area == null) {
        sleep(100);
        return;
      }
      int[] r = new int[4];
      String[] names = {"left", "top", "right", "bottom"};
      for (int i = 0; i < 4; i++) {
        Field e = area.getClass().getDeclaredField(names[i]);
        e.setAccessible(true);
        r[i] = e.getInt(area);
      }
      // right and bottom hold the width and height
      tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** A touch put down at one point of the logical screen, moved to another and lifted there. */
  public void swipe(int x, int y, int toX, int toY) {
    float[] from = pixel(x, y);
    float[] to = pixel(toX, toY);
    View view = content();
    long t = android.os.SystemClock.uptimeMillis();
    view.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from[0], from[1], 0));
    if (x != toX || y != toY) {
      sleep(100);
      view.onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, to[0], to[1], 0));
    }
    sleep(150);
    view.onTouchEvent(android.view.MotionEvent.obtain(t, t + 250, android.view.MotionEvent.ACTION_UP, to[0], to[1], 0));
    sleep(150);
  }

  /** The view's pixel for a point of the logical screen. */
  private float[] pixel(int x, int y) {
    try {
      Object renderer = activity.getRenderer();
      float[] v = new float[3];
      String[] names = {"viewWidth", "viewHeight", "scale"};
      for (int i = 0; i < 3; i++) {
        Field f = renderer.getClass().getDeclaredField(names[i]);
        f.setAccessible(true);
        v[i] = ((Number) f.get(renderer)).floatValue();
      }
      return new float[] {v[0] / 2 + (x - 160) * v[2], v[1] / 2 + (y - 112) * v[2]};
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** A cell put on a player's field as a landed one is: the scan grid links it to its neighbours. */
  public static void put(PlayerState s, int col, int row, int kind) {
    PuyoPiece c = s.garbage.cells[(row << 3) + col];
    c.setColor(kind);
    c.stateFlag = 1;
    s.garbage.pendingIndices[0] = (row << 3) + col;
    s.garbage.pendingCount = 1;
    s.opponentState.syncGrid();
    s.garbage.pendingCount = 0;
  }

  public static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }
}
