/*
 * Resets the CalendarFragment's progress to 0, hides its overlay and clears its busy flag.
 */
package app.report.calendar;

public class ScanPauseTask implements Runnable {
    public final CalendarFragment fragment;

    public ScanPauseTask(CalendarFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.progressHelper.startProgress(0);
        fragment.progressHelper.dismissOverlay();
        fragment.busy = false;
    }
}
