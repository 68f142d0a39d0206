package app.report.calendar;

public class ScanPauseTask implements Runnable {
    public final CalendarFragment fragment;

    public ScanPauseTask(CalendarFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.progressListener.setProgress(0);
        fragment.progressListener.hide();
        fragment.ready = false;
    }
}
