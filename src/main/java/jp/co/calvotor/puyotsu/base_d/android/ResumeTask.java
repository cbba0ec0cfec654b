/*
 * Resumes the view. When a pause had run (busy), it stops the game loop, makes the next frame
 * reset input and advances the queue; otherwise it clears the queue.
 */
package jp.co.calvotor.puyotsu.base_d.android;

final class ResumeTask implements Runnable
{
  private final DBaseForAndroid activity;

  ResumeTask(DBaseForAndroid activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.glView.setPaused(true);

    if (this.activity.isBusy()) {
      this.activity.gameLoop.stop();
    }

    this.activity.glView.onResume();

    if (!this.activity.isBusy())
      this.activity.commandQueue.clear();
    else {
      this.activity.reloadRequested = true;
      this.activity.setBusy(false);
      this.activity.advanceQueue();
    }
  }
}
