package h.a.a.a;

/**
 * Stand-in for dm7's CameraWrapper: the opened camera (a) and its id (b).
 */
public class e {

    public final StillCamera a;
    public final int b;

    public e(StillCamera camera, int cameraId) {
        a = camera;
        b = cameraId;
    }
}
