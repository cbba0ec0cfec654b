/*
 * Runs startup off the UI thread behind a spinner that cannot be cancelled. It starts the game
 * loop, creates the game thread once, marks the activity loaded and wakes WaitForLoadTask waiters
 * on this task's monitor.
 */
package jp.co.calvotor.puyotsu.base_d.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;

final class LoadingTask extends AsyncTask<Integer, Integer, Integer>
{
  private ProgressDialog progressDialog;

  private final DBaseForAndroid activity;

  public LoadingTask(DBaseForAndroid activity)
  {
    this.activity = activity;
  }

  private Integer loadInBackground()
  {
    this.activity.gameLoop.start();
    this.activity.dataStore.getKeyMapper();

    // Guarded by the activity monitor, so a second load reuses the existing thread.
    synchronized (this.activity) {
      if (this.activity.thread == null) {
        this.activity.thread = new Thread(this.activity);
        this.activity.destroyed = false;
        this.activity.thread.start();
      }
    }

    this.activity.setLoaded(true);

    // loaded is set before this notify, and WaitForLoadTask checks it under this monitor, so no
    // wake-up is missed.
    synchronized (this) {
      notifyAll();
    }
    return null;
  }

  @Override
  protected final Integer doInBackground(Integer... params) {
    return loadInBackground();
  }

  @Override
  protected final void onPostExecute(Integer result) {
    this.progressDialog.dismiss();
  }

  @Override
  protected final void onPreExecute() {
    this.progressDialog = new ProgressDialog(this.activity);
    this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    this.progressDialog.setMessage("Now Loading...");
    this.progressDialog.setCancelable(false);

    this.progressDialog.show();
  }
}
