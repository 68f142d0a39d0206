package app.report.calendar;

public class ScanEndTask implements Runnable {
    public final ScannerFragment fragment;

    public ScanEndTask(ScannerFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.scanCallback.startProgress(0);
        fragment.scanCallback.dismissOverlay();
        fragment.busy = false;
    }
}
