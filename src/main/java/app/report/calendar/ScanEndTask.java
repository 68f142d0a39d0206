package app.report.calendar;

public class ScanEndTask implements Runnable {
    public final ScannerFragment fragment;

    public ScanEndTask(ScannerFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.scanCallback.setProgress(0);
        fragment.scanCallback.hide();
        fragment.firstRun = false;
    }
}
