package h.a.a.a;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Stand-in for dm7's CameraPreview: while shown (e()), it takes a frame from the camera on the
 * camera thread and gives it to the receiver k; f() stops it. Fields e (camera) and k (receiver)
 * are cleared by the fragment when it releases the camera.
 */
public class d_2 implements Runnable {

    public static final long FRAME_DELAY_MS = 100;

    public e e;
    public a k;
    private final Handler frames;
    private volatile boolean previewing;

    public d_2(a receiver, e camera, c_2 thread) {
        k = receiver;
        e = camera;
        frames = new Handler(thread.getLooper());
    }

    /** showCameraPreview: starts taking frames. */
    public void e() {
        previewing = true;
        frames.removeCallbacks(this);
        frames.post(this);
    }

    /** stopCameraPreview: no further frames. */
    public void f() {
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
        final e camera = e;
        final a receiver = k;
        if (!previewing || camera == null || receiver == null) {
            return;
        }
        final Bitmap frame = camera.a.frame();
        if (frame != null) {
            receiver.onPreviewFrame(frame, this);
        } else {
            next();
        }
    }
}
