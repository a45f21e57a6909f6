/*
 * Receives each raw preview frame as a byte array, as DefaultCameraCapture forwards it.
 */
package com.zalnolio.framework.media.camera;

public interface FrameListener {
    void onFrame(byte[] data);
}
