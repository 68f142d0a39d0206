/*
 * Applies a ProgressRunnable's percent to the overlay text on the handler's looper, but only while
 * the overlay is showing.
 */
package app.workshop;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenia.mobileworkshop.R;

public class ProgressHandler extends Handler {
  public final ProgressRunnable runnable;

  public ProgressHandler(ProgressRunnable runnable, Looper looper) {
    super(looper);
    this.runnable = runnable;
  }

  @Override
  public void handleMessage(Message message) {
    if (runnable.progressHelper.isOverlayShowing()) {
      LinearLayout linearLayout = (LinearLayout) runnable.progressHelper.overlayView;
      TextView textView = (androidx.appcompat.widget.AppCompatTextView) linearLayout.getChildAt(1);
      int percent = runnable.percent;

      // Positive values only move forward: after 30, a 20 is ignored, and a 45 shows the progress
      // string followed by " 45%". Zero or below resets the stored percent and clears the text.
      if (percent > 0) {
        if (percent > runnable.progressHelper.progressPercent) {
          runnable.progressHelper.progressPercent = percent;
          textView.setText(R.string.colleting_progress);
          textView.append(" " + runnable.progressHelper.progressPercent + '%');
        }
      } else {
        runnable.progressHelper.progressPercent = 0;
        textView.setText(null);
      }
    }
  }
}
