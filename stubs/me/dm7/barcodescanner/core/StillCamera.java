package me.dm7.barcodescanner.core;

import android.graphics.Bitmap;

/**
 * Stand-in for the android.hardware.Camera that dm7's scanner view opens: a camera fed with still
 * images. A test puts a picture in {@link #picture}; every frame is that
 * picture until it is changed. release() ends the frames of this camera.
 */
public class StillCamera {

    public static volatile Bitmap picture;

    private volatile boolean released;

    public Bitmap frame() {
        return released ? null : picture;
    }

    public void release() {
        released = true;
    }
}
