/*
 * Stand-in for the native 3D engine under Robolectric: the natives of Texture on the game's path.
 */
package jp.co.calvotor.puyotsu.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Creation answers with a new handle, as a live engine does; a texture also gets an image-info handle.
 */
@Implements(className = "com.norvovel.eruption.android.Texture", isInAndroidSdk = false)
public class ShadowTexture {
  @Implementation
  protected static int NtvCreate(int pixelFormat, int levelNum, int w, int h, boolean hasGLobject, int[] ex) {
    ex[0] = ShadowGraphics3D.handle();
    return ShadowGraphics3D.handle();
  }
}
