/*
 * Re-enables the given view and clears its background to transparent.
 */
package app.workshop;

import android.view.View;

import com.renlenia.mobileworkshop.R;

public class ViewResetRunnable implements Runnable {
  public final View view;

  public ViewResetRunnable(PreviewDialog presenter, View view) {
    this.view = view;
  }

  @Override
  public void run() {
    view.setBackgroundResource(R.color.transparent);
    view.setEnabled(true);
  }
}
