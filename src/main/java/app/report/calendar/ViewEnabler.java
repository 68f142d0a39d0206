package app.report.calendar;

import android.view.View;

/**
 * Re-enables a view and restores its full opacity.
 */
public class ViewEnabler implements Runnable {
    public final View view;

    /**
     * Keeps only the view; the fragment argument is not stored.
     */
    public ViewEnabler(CalendarFragment fragment, View v) {
        view = v;
    }

    @Override
    public void run() {
        view.setAlpha(1.0f);
        view.setEnabled(true);
    }
}
