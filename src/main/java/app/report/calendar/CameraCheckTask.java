/*
 * Check posted by ScannerFragment 5000 ms after it starts the camera.
 */
package app.report.calendar;

import app.core.session.AdminSession;

public class CameraCheckTask implements Runnable {
    public final ScannerFragment fragment;

    public CameraCheckTask(ScannerFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        // Acts only while AdminSession.currentScreen is 4; otherwise run does nothing.
        if (AdminSession.currentScreen == 4) {
            fragment.scanState.getClass();
        }
    }
}
