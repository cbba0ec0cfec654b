/*
 * Waits on the game thread's monitor until the loop ends its current pass, then finishes the game
 * loop, pauses the view and advances the command queue.
 */
package jp.co.calvotor.puyotsu.base_d.android;

final class PauseTask implements Runnable
{
  private final DBaseForAndroid activity;

  PauseTask(DBaseForAndroid activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    synchronized (this.activity.thread) {
      try {
        this.activity.thread.wait();
      }
      catch (InterruptedException e) {
      }
    }
    this.activity.gameLoop.finish();
    this.activity.glView.onPause();
    this.activity.advanceQueue();
  }
}
