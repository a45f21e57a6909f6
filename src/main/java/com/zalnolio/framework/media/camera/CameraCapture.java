/*
 * Declares a camera lifecycle: configure with capture parameters and a frame listener, start a
 * preview on a surface, stop it, destroy it, and ask whether it is running.
 */
package com.zalnolio.framework.media.camera;

import android.view.SurfaceHolder;

import com.zalnolio.framework.camera.config.CameraGraphicConfig;
import com.zalnolio.framework.camera.config.CaptureParams;

public interface CameraCapture {

    CameraGraphicConfig configure(CaptureParams params, FrameListener frameListener);

    void startPreview(SurfaceHolder holder);

    void stop();

    void destroy();

    boolean isStart();
    
}
