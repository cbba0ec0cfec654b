/*
 * Stand-in for the device's GL thread, which Robolectric does not run: a GLSurfaceView shadow.
 */
package jp.co.calvotor.puyotsu.host;

import android.opengl.GLSurfaceView;
import java.lang.reflect.Proxy;
import java.util.concurrent.Semaphore;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * After setRenderer the renderer's surface is created and changed once on a thread of its own,
 * then that thread draws one frame per requestRender, as on a device; onResume after onPause makes
 * the surface again (created and changed) before the next frame. The GL10 does nothing and
 * answers 0, false or null; glGenTextures hands out names from 1.
 */
@Implements(GLSurfaceView.class)
public class ShadowGlThread extends ShadowGLSurfaceView {
  private static int textureNames;
  private final Semaphore requests = new Semaphore(0);
  private volatile boolean paused;
  private volatile boolean surfaceLost;

  static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
      new Class<?>[] {GL10.class}, (proxy, method, args) -> {
        if (method.getName().equals("glGenTextures")) {
          int[] names = (int[]) args[1];
          for (int i = 0; i < (Integer) args[0]; i++) {
            names[(Integer) args[2] + i] = ++textureNames;
          }
        }
        Class<?> type = method.getReturnType();
        return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
      });

  @Implementation
  protected void setRenderer(GLSurfaceView.Renderer renderer) {
    Thread thread = new Thread(() -> {
      renderer.onSurfaceCreated(GL, null);
      renderer.onSurfaceChanged(GL, 480, 320);
      while (true) {
        requests.acquireUninterruptibly();
        if (surfaceLost) {
          surfaceLost = false;
          renderer.onSurfaceCreated(GL, null);
          renderer.onSurfaceChanged(GL, 480, 320);
        }
        renderer.onDrawFrame(GL);
      }
    }, "GLThread");
    thread.setDaemon(true);
    thread.start();
  }

  @Implementation
  protected void onPause() {
    paused = true;
  }

  @Implementation
  protected void onResume() {
    if (paused) {
      paused = false;
      surfaceLost = true;
      requests.release();
    }
  }

  @Implementation
  protected void setRenderMode(int renderMode) {}

  @Implementation
  protected void requestRender() {
    requests.release();
  }
}
