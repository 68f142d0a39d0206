package app.report.calendar;

public class CameraCheckTask implements Runnable {
    public final ScannerFragment fragment;

    public CameraCheckTask(ScannerFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        if (c.h.c.b.a.c == 4) {
            fragment.scanState.getClass();
        }
    }
}
