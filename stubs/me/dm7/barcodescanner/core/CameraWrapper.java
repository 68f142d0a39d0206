package me.dm7.barcodescanner.core;

/**
 * Stand-in for dm7's CameraWrapper: the opened camera and its id.
 */
public class CameraWrapper {

    public final StillCamera mCamera;
    public final int mCameraId;

    public CameraWrapper(StillCamera camera, int cameraId) {
        mCamera = camera;
        mCameraId = cameraId;
    }
}
