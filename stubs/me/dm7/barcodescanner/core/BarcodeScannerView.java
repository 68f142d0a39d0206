package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

/**
 * Stand-in for me.dm7.barcodescanner.core.BarcodeScannerView (dm7 barcode scanner, not served).
 * ScannerFragment reaches into its fields as the library's inlined startCamera/stopCamera did:
 * the opened camera, its preview and the camera thread.
 */
public abstract class BarcodeScannerView extends FrameLayout {

    public CameraWrapper mCameraWrapper;
    public CameraPreview mPreview;
    public CameraHandlerThread mCameraHandlerThread;

    public BarcodeScannerView(Context context) {
        super(context);
    }

    /**
     * Main thread, once the camera thread has opened the camera: builds the preview and starts it.
     * A camera opened after the camera thread was quit is released at once.
     */
    public void setupCameraPreview(CameraWrapper camera) {
        if (mCameraHandlerThread == null) {
            camera.mCamera.release();
            return;
        }
        mCameraWrapper = camera;
        mPreview = new CameraPreview(this, camera, mCameraHandlerThread);
        mPreview.showCameraPreview();
    }

    /**
     * Camera thread: one preview frame. The receiver asks the preview for the next frame when it
     * wants one.
     */
    public abstract void onPreviewFrame(Bitmap frame, CameraPreview preview);
}
