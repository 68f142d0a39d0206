package h.a.a.a;

import android.os.HandlerThread;

/**
 * Stand-in for dm7's CameraHandlerThread: the thread that opens the camera and receives its
 * frames. It starts as soon as it is built.
 */
public class c_2 extends HandlerThread {

    public final a a;

    public c_2(a view) {
        super("CameraHandlerThread");
        this.a = view;
        start();
    }
}
