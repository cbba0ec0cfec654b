/*
 * Stand-in for the native 3D engine under Robolectric: the natives of Graphics3D on the game's path.
 */
package jp.co.calvotor.puyotsu.host;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Answers as a live engine: every created object gets a handle of its own from 16 up (handles
 * under 10 would read as error codes) and calls report status 0. Clears, draws and index sets are
 * logged for tests.
 */
@Implements(className = "com.norvovel.eruption.android.Graphics3D", isInAndroidSdk = false)
public class ShadowGraphics3D {
  private static int handles = 15;
  public static final List<String> calls = new ArrayList<>();

  static synchronized int handle() {
    return ++handles;
  }

  static void log(String call) {
    synchronized (calls) {
      calls.add(call);
    }
  }

  @Implementation
  protected static int NtvCreate() {
    return handle();
  }

  @Implementation
  protected static int NtvClear(int g, int color, int flag) {
    log("clear " + Integer.toHexString(color) + " " + flag);
    return 0;
  }

  @Implementation
  protected static int NtvDrawVertexBuffer(int g, int vptr, int iptr, Object trans) {
    log("draw " + vptr + " " + iptr);
    return 0;
  }
}
