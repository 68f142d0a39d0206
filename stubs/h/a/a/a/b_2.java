package h.a.a.a;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the runnable inside dm7's CameraHandlerThread.startCamera(int): on the camera thread
 * it opens the camera (here a still-image camera) and hands it to the view on the main thread.
 */
public class b_2 implements Runnable {

    public final c_2 thread;
    public final int cameraId;

    public b_2(c_2 thread, int cameraId) {
        this.thread = thread;
        this.cameraId = cameraId;
    }

    @Override
    public void run() {
        final e camera = new e(new StillCamera(), cameraId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                thread.a.setupCameraPreview(camera);
            }
        });
    }
}
