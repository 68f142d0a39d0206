/*
 * Re-enables every layout in the Main activity's navIcons and resets the given view's background
 * to transparent, all in one run call.
 */
package app.workshop;

import android.view.View;
import android.widget.LinearLayout;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

public class EnableLayoutsRunnable implements Runnable {
  public final Main activity;
  public final View view;

  public EnableLayoutsRunnable(Main activity, View view) {
    this.activity = activity;
    this.view = view;
  }

  @Override
  public void run() {
    for (LinearLayout layout : activity.navIcons) {
      layout.setEnabled(true);
    }

    view.setBackgroundResource(R.color.transparent);
  }
}
