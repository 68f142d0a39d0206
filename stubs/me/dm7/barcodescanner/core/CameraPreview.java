package me.dm7.barcodescanner.core;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Stand-in for dm7's CameraPreview: while shown, it takes a frame from the camera on the
 * camera thread and gives it to the receiver, mPreviewCallback; stopCameraPreview() stops it. The
 * camera and the receiver are cleared by the fragment when it releases the camera.
 */
public class CameraPreview implements Runnable {

    public static final long FRAME_DELAY_MS = 100;

    public CameraWrapper mCameraWrapper;
    public BarcodeScannerView mPreviewCallback;
    private final Handler frames;
    private volatile boolean previewing;

    public CameraPreview(BarcodeScannerView receiver, CameraWrapper camera, CameraHandlerThread thread) {
        mPreviewCallback = receiver;
        mCameraWrapper = camera;
        frames = new Handler(thread.getLooper());
    }

    /** Starts taking frames. */
    public void showCameraPreview() {
        previewing = true;
        frames.removeCallbacks(this);
        frames.post(this);
    }

    /** No further frames. */
    public void stopCameraPreview() {
        previewing = false;
        frames.removeCallbacks(this);
    }

    /** The receiver asks for one more frame. */
    public void next() {
        if (previewing) {
            frames.postDelayed(this, FRAME_DELAY_MS);
        }
    }

    @Override
    public void run() {
        final CameraWrapper camera = mCameraWrapper;
        final BarcodeScannerView receiver = mPreviewCallback;
        if (!previewing || camera == null || receiver == null) {
            return;
        }
        final Bitmap frame = camera.mCamera.frame();
        if (frame != null) {
            receiver.onPreviewFrame(frame, this);
        } else {
            next();
        }
    }
}
