package me.dm7.barcodescanner.core;

import android.os.HandlerThread;

/**
 * Stand-in for dm7's CameraHandlerThread: the thread that opens the camera and receives its
 * frames. It starts as soon as it is built.
 */
public class CameraHandlerThread extends HandlerThread {

    public final BarcodeScannerView mScannerView;

    public CameraHandlerThread(BarcodeScannerView view) {
        super("CameraHandlerThread");
        this.mScannerView = view;
        start();
    }
}
