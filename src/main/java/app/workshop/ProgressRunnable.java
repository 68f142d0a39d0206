package app.workshop;

import android.os.Handler;

public class ProgressRunnable implements Runnable {
  public final ProgressController listener;
  public final int percent;

  public ProgressRunnable(ProgressController listener, int percent) {
    this.listener = listener;
    this.percent = percent;
  }

  @Override
  public void run() {
    // The handler is bound to the main looper, so the text update runs on the UI thread whichever
    // thread runs this.
    Handler handler = new ProgressHandler(this, listener.activity.getMainLooper());
    handler.sendMessage(handler.obtainMessage());
  }
}
