/*
 * Posts an empty message to a ProgressHandler bound to the activity's main looper, which then
 * reads percent from this runnable rather than from the message.
 */
package app.workshop;

import android.os.Handler;

public class ProgressRunnable implements Runnable {
  public final ProgressController progressHelper;
  public final int percent;

  public ProgressRunnable(ProgressController progressHelper, int percent) {
    this.progressHelper = progressHelper;
    this.percent = percent;
  }

  @Override
  public void run() {
    Handler handler = new ProgressHandler(this, progressHelper.activity.getMainLooper());
    handler.sendMessage(handler.obtainMessage());
  }
}
