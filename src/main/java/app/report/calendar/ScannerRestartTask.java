/*
 * Re-arms the scanner after a result by restoring the fragment as the result handler, showing the
 * preview again if one exists, and clearing the search query.
 */
package app.report.calendar;

import me.dm7.barcodescanner.core.CameraPreview;

public class ScannerRestartTask implements Runnable {
    public final ScannerFragment fragment;

    public ScannerRestartTask(ScannerFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        // The field is set directly, as ScannerFragment's delayed start does, so the next decoded
        // code reaches handleResult.
        fragment.scannerView.mResultHandler = fragment.self;
        CameraPreview preview = fragment.scannerView.mPreview;
        if (preview != null) {
            preview.showCameraPreview();
        }
        fragment.searchView.setQuery(null);
    }
}
