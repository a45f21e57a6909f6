/*
 * Adapts the shared CameraCapturer singleton to the CameraCapture interface. configure must run
 * first: it stores the frame listener, looks up the back and front camera ids, and opens one of
 * them. It then applies preview parameters and returns a CameraGraphicConfig with the opened id
 * and real preview size, or null on any failure. startPreview, stop, destroy and isStart only
 * forward to the capturer, and each one does nothing (or returns false) until configure has run.
 * Frames from the capturer reach the stored FrameListener through an anonymous callback.
 */
package com.zalnolio.framework.media.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.zalnolio.framework.media.camera.capture.CameraCapturer;
import com.zalnolio.framework.camera.config.CameraGraphicConfig;
import com.zalnolio.framework.camera.config.CaptureParams;
import com.zalnolio.framework.utils.LogUtil;

class DefaultCameraCapture implements CameraCapture {

    /**
     * Shared process-wide instance, assigned on the first configure call, even one that later
     * returns null.
     */
    private CameraCapturer cameraCapturer;

    /**
     * Replaced on every configure call; the preview callback reads this field for each frame, so a
     * later configure redirects frames already flowing.
     */
    private FrameListener frameListener;

    private void Logd(String msg) {
        LogUtil.D("[DefCameraCapture]" + msg);
    }

    @Override
    public CameraGraphicConfig configure(CaptureParams params, FrameListener frameListener) {
        this.frameListener = frameListener;
        // params must be non-null, because toString is called on it before any check.
        Logd("params = " + params.toString());
        // open camera;
        cameraCapturer = CameraCapturer.getInstance();

        // config camera;

        int backCameraId = cameraCapturer.findBackCamera();
        // Each lookup returns the first matching camera index, or -1 when no camera faces that
        // way.
        int frontCameraId = cameraCapturer.findFrontCamera();

        CameraGraphicConfig config = new CameraGraphicConfig();
        config.backCameraId = backCameraId;
        config.frontCameraId = frontCameraId;

        Logd("config ==" + config);

        // When exactly one camera exists it is opened whatever id was requested; with none,
        // configuration fails at once.
        if (frontCameraId == -1 && backCameraId == -1) {
            Logd("findFrontCamera ==-1,findBackCamera == -1");
            return null;
        } else if (frontCameraId == -1) {
            if (!cameraCapturer.acquireCamera(backCameraId)) {
                Logd("findFrontCamera ==-1,findBackCamera open failed");
                return null;
            } else {
                config.currentCameraId = backCameraId;
            }
        } else if (backCameraId == -1) {
            if (!cameraCapturer.acquireCamera(frontCameraId)) {
                Logd("findBackCamera ==-1,findFrontCamera open failed");
                return null;
            } else {
                config.currentCameraId = frontCameraId;
            }
        } else {
            // Both cameras exist, so the requested one is tried, then the other if it fails to
            // open. An id matching neither leaves currentCameraId unassigned here, and the check
            // below decides.
            if (params.getCameraId() == backCameraId) {
                if (!cameraCapturer.acquireCamera(params.getCameraId())) {
                    if (!cameraCapturer.acquireCamera(frontCameraId)) {
                        return null;
                    }
                    config.currentCameraId = frontCameraId;
                } else {
                    config.currentCameraId = params.getCameraId();
                }
            } else if (params.getCameraId() == frontCameraId) {
                if (!cameraCapturer.acquireCamera(params.getCameraId())) {

                    Logd("findFrontCamera open failed/" + frontCameraId);

                    if (!cameraCapturer.acquireCamera(backCameraId)) {
                        Logd("findBackCamera open failed/" + backCameraId);
                        return null;
                    }
                    config.currentCameraId = backCameraId;
                } else {
                    config.currentCameraId = params.getCameraId();
                }
            }
        }
        if (config.currentCameraId == -1) {
            Logd("currentCameraId is null");
            return null;
        }

        // The requested width and height are only a target, because the capturer picks the closest
        // supported size; the real size is read back below.
        if (!cameraCapturer.setPreviewParams(params.getWidth(), params.getHeight(),
                ImageFormat.YV12)) {
            Logd("setPreviewParams is failed");
            return null;
        }

        // This is the size the camera accepted, which can differ from the requested width and
        // height, and it is what the caller receives.
        Camera.Size previewSize = cameraCapturer.getPreviewSize();
        if (previewSize == null) {
            Logd("previewSize is null");
            return null;
        }
        config.previewWidth = previewSize.width;
        config.previewHeight = previewSize.height;
        config.previewFormat = ImageFormat.YV12;
        return config;
    }

    @Override
    public void startPreview(SurfaceHolder holder) {
        Logd("start");
        // Does nothing before configure has run; a null holder makes the capturer draw to its own
        // off-screen texture.
        if (cameraCapturer != null) {
            cameraCapturer.startPreview(new CameraCapturer.FrameCallback() {

                @Override
                public void onFrame(byte[] data) {
                    // A null listener makes frames drop silently instead of failing.
                    if (frameListener == null) {
                        return;
                    }
                    frameListener.onFrame(data);
                }
            }, holder);
        }
    }

    @Override
    public void stop() {

        if (cameraCapturer == null) {
        } else {
            // Stops frames and the preview but keeps the camera open, so startPreview can resume
            // without calling configure again.
            cameraCapturer.stopPreview();
        }

    }

    @Override
    public void destroy() {
        Logd("destory");
        if (cameraCapturer == null) {
        } else {
            // After release, startPreview fails inside the capturer until configure opens a camera
            // again.
            cameraCapturer.close();
        }

    }

    @Override
    public boolean isStart() {

        if (cameraCapturer == null) {
            return false;
        } else {
            // Reflects the capturer's previewing flag, which every user of the singleton shares.
            return cameraCapturer.isStart();
        }

    }

}
