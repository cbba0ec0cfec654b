/*
 * Waits on the handler thread until LoadingTask reports that loading has finished, then advances
 * the queue so later commands run against an existing game thread.
 */
package jp.co.calvotor.puyotsu.base_d.android;

final class WaitForLoadTask implements Runnable {
  private final DBaseForAndroid activity;

  WaitForLoadTask(DBaseForAndroid activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    synchronized (this.activity.loadTask) {
      while (!this.activity.isLoaded())
        try {
          this.activity.loadTask.wait();
        }
        catch (InterruptedException e) {
        }
    }
    this.activity.advanceQueue();
  }
}
