/*
 * Runnable that gives a view a transparent background and enables it again when run, undoing a
 * pressed, disabled state.
 */
package app.report.calendar;

import android.view.View;

import com.renlenia.mobileworkshop.R;

public class BackgroundResetTask implements Runnable {
   public final View view;

   public BackgroundResetTask(SettingsFragment owner, View view) {
      this.view = view;
   }

   @Override
   public void run() {
      View target = this.view;
      target.setBackgroundResource(R.color.transparent);
      target.setEnabled(true);
   }
}
