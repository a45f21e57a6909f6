/*
 * Returns a new DefaultCameraCapture on each call, so callers never name that package-private
 * class.
 */
package com.zalnolio.framework.media.camera;

public class CameraCaptureFactory {
    public static CameraCapture create() {
        return new DefaultCameraCapture();
    }
}
