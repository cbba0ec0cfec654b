/*
 * Rebuilds the view after an orientation change unless a pause is in effect. It suspends frames,
 * waits for the loop to end its pass, then pauses and resets the old view. Next it finishes and
 * stops the game loop, creates a new view, resumes frames and sets fullscreen for the new
 * orientation. In either case it advances the queue.
 */
package jp.co.calvotor.puyotsu.base_d.android;

import android.content.res.Configuration;
import android.view.WindowManager;

final class ViewRestoreTask
  implements Runnable
{
  private final DBaseForAndroid activity;
  private final boolean landscape;

  public ViewRestoreTask(DBaseForAndroid activity, int value)
  {
    this.activity = activity;
    this.landscape = value == Configuration.ORIENTATION_LANDSCAPE;
  }

  @Override
  public final void run() {
    if (this.activity.isBusy())
      this.activity.advanceQueue();
    else {
      this.activity.setSuspended(true);

      synchronized (this.activity.thread) {
        try {
          this.activity.thread.wait();
        }
        catch (InterruptedException e) {
        }
        this.activity.glView.setPaused(true);
        this.activity.glView.resetRender();
      }
      this.activity.gameLoop.finish();
      this.activity.gameLoop.stop();

      this.activity.createGlView();
      this.activity.setSuspended(false);

      // Fullscreen follows initialize: on in landscape, off in portrait.
      if (((this.landscape) && (this.activity.landscapeFullscreen)) || ((!this.landscape) && (this.activity.portraitFullscreen)))
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      else {
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
      this.activity.advanceQueue();
    }
  }
}
