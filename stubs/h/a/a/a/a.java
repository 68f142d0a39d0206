package h.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

/**
 * Stand-in for me.dm7.barcodescanner.core.BarcodeScannerView (dm7 barcode scanner, not served).
 * ScannerFragment reaches into its fields as the library's inlined startCamera/stopCamera did:
 * e the opened camera, f its preview, i the camera thread.
 */
public abstract class a extends FrameLayout {

    public e e;
    public d_2 f;
    public c_2 i;

    public a(Context context) {
        super(context);
    }

    /**
     * Main thread, once the camera thread has opened the camera: builds the preview and starts it.
     * A camera opened after the camera thread was quit is released at once.
     */
    public void setupCameraPreview(e camera) {
        if (i == null) {
            camera.a.release();
            return;
        }
        e = camera;
        f = new d_2(this, camera, i);
        f.e();
    }

    /**
     * Camera thread: one preview frame. The receiver asks the preview for the next frame when it
     * wants one.
     */
    public abstract void onPreviewFrame(Bitmap frame, d_2 preview);
}
