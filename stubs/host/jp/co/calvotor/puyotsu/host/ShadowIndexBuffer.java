/*
 * Stand-in for the native 3D engine under Robolectric: the natives of IndexBuffer on the game's path.
 */
package jp.co.calvotor.puyotsu.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Creation answers with a new handle, as a live engine does.
 */
@Implements(className = "com.norvovel.eruption.android.IndexBuffer", isInAndroidSdk = false)
public class ShadowIndexBuffer {
  @Implementation
  protected static int NtvCreate(int primNum, int indexNum) {
    return ShadowGraphics3D.handle();
  }

  @Implementation
  protected static int NtvSet(int ptr, int primType, int[] lengths, short[] indices) {
    ShadowGraphics3D.log("set " + ptr + " " + primType + " " + indices.length);
    return 0;
  }
}
