package me.dm7.barcodescanner.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the runnable inside dm7's CameraHandlerThread.startCamera(int): on the camera thread
 * it opens the camera (here a still-image camera) and hands it to the view on the main thread.
 */
public class OpenCameraTask implements Runnable {

    public final CameraHandlerThread thread;
    public final int cameraId;

    public OpenCameraTask(CameraHandlerThread thread, int cameraId) {
        this.thread = thread;
        this.cameraId = cameraId;
    }

    @Override
    public void run() {
        final CameraWrapper camera = new CameraWrapper(new StillCamera(), cameraId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                thread.mScannerView.setupCameraPreview(camera);
            }
        });
    }
}
