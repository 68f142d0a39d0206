/*
 * Posted by ScannerFragment 100 ms after the camera start: resets the progress to 0, hides its
 * overlay and clears busy.
 */
package app.report.calendar;

public class ScanEndTask implements Runnable {
    public final ScannerFragment fragment;

    public ScanEndTask(ScannerFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.progressHelper.startProgress(0);
        fragment.progressHelper.dismissOverlay();
        fragment.busy = false;
    }
}
