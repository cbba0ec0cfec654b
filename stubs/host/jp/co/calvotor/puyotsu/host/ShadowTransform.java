/*
 * Stand-in for the native 3D engine under Robolectric: the natives of Transform on the game's path.
 */
package jp.co.calvotor.puyotsu.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Creation answers with a new handle, as a live engine does.
 */
@Implements(className = "com.norvovel.eruption.android.Transform", isInAndroidSdk = false)
public class ShadowTransform {
  @Implementation
  protected static int NtvCreate() {
    return ShadowGraphics3D.handle();
  }
}
