/*
 * Stand-in for the native 3D engine under Robolectric: the natives of VertexBuffer on the game's path.
 */
package jp.co.calvotor.puyotsu.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Creation answers with a new handle, as a live engine does.
 */
@Implements(className = "com.norvovel.eruption.android.VertexBuffer", isInAndroidSdk = false)
public class ShadowVertexBuffer {
  @Implementation
  protected static int NtvCreate(int elements, int vertexNum) {
    return ShadowGraphics3D.handle();
  }
}
