/*
 * Owns the one android.hardware.Camera the process uses, behind a lazily created singleton.
 * Callers find a camera id, open it with acquireCamera, and set the focus mode and preview size
 * with setPreviewParams. They then call startPreview, which sends each preview frame to a
 * FrameCallback; stopPreview and close undo these steps. A ReentrantLock surrounds opening,
 * starting, stopping and releasing the camera. Without a SurfaceHolder, the preview goes to an
 * internal SurfaceTexture, so frames still arrive with no view on screen.
 */
package com.zalnolio.framework.media.camera.capture;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;

import com.zalnolio.framework.utils.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("deprecation")
public class CameraCapturer {

    /**
     * Created on the first getInstance call; every caller then shares one camera through it.
     */
    private static CameraCapturer instance = null;

    public static CameraCapturer getInstance() {
        synchronized (CameraCapturer.class) {
            if (instance == null) {
                instance = new CameraCapturer();
            }
            return instance;
        }
    }

    private void Logd(String msg) {
        LogUtil.D("[CameraCapturer]" + msg);
    }

    /**
     * The open camera, or null before acquireCamera, after close, or after a failed setup step has
     * released it.
     */
    private Camera camera;

    /**
     * True from a successful startPreview until the next stopPreview or acquireCamera.
     */
    private boolean previewing;

    private final int textureId = 101;

    /**
     * startPreview uses this when it gets no SurfaceHolder, so frames can flow without an
     * on-screen view.
     */
    private SurfaceTexture surfaceTexture;

    private ReentrantLock lock = new ReentrantLock();

    /**
     * Set by startPreview and read by previewCallback for every frame.
     */
    private FrameCallback frameListener;

    private CameraCapturer() {
        surfaceTexture = new SurfaceTexture(textureId);
    }

    public interface FrameCallback {
        void onFrame(byte[] data);
    }

    /**
     * A camera already held is released first, and previewing is cleared with it; if the new open
     * fails, the result is false and no camera is held at all, not even the previous one.
     */
    public boolean acquireCamera(int camearId) {
        lock.lock();
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
        camera = openCamera(camearId);
        lock.unlock();
        if (camera == null) {
            return false;
        }
        return true;
    }

    public boolean setPreviewParams(int wdith, int height, int imageFormat) {
        try {
            if (camera == null) {
                return false;
            }
            Parameters p = camera.getParameters();
            if (p == null) {
                return false;
            }
            // Focus preference is continuous picture, then auto, then continuous video, else the
            // first listed mode; an empty list throws from get(0), and the catch below then
            // releases the camera.
            List<String> support = p.getSupportedFocusModes();
            if (support.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (support.contains(Parameters.FOCUS_MODE_AUTO)) {
                p.setFocusMode(Parameters.FOCUS_MODE_AUTO);
            } else if (support.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                p.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else {
                p.setFocusMode(support.get(0));
            }

            Logd("Screen width:" + wdith + " height:" + height);
            PreviewSizeSelector.getInstance().logPreviewSizes(p);
            // The selector sorts the list it is given; a null result, which means no sizes were
            // reported, falls back to the raw requested size.
            Size size = PreviewSizeSelector.getInstance().getBestPreviewSize(
                    p.getSupportedPreviewSizes(), wdith, height);
            if (size != null) {
                Logd("Screen preview width:" + size.width + " height:" + size.height);
                p.setPreviewSize(size.width, size.height);
            } else {
                p.setPreviewSize(wdith, height);
            }

            p.setPreviewFormat(ImageFormat.NV21);

            // All settings go in one setParameters call; if the driver rejects them, the exception
            // reaches the catch and the camera is released.
            camera.setParameters(p);
            return true;
        } catch (Exception ex) {
            // Any failure here leaves no camera open, so the caller must call acquireCamera again
            // before retrying.
            ex.printStackTrace();
            if (camera != null) {
                camera.release();
                camera = null;
            }
            return false;
        }

    }

    public boolean startPreview(FrameCallback frameCallback, SurfaceHolder surfaceHolder) {
        lock.lock();
        try {
            if (camera == null) {
                Logd("camera is null");
                return false;
            }

            Logd("start");
            // Stored before the preview starts, so the very first frame already has a listener.
            frameListener = frameCallback;

            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            } else {
                camera.setPreviewTexture(surfaceTexture);
            }
            // Rotates only the on-screen preview by 90 degrees; the frame bytes passed to the
            // callback are not rotated.
            camera.setDisplayOrientation(90);
            camera.cancelAutoFocus();
            // Registered before startPreview, so no early frame is missed.
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            previewing = true;

        } catch (IOException ex) {
            // A failed display or texture binding keeps the camera open, unlike the general catch
            // below, which releases it.
            ex.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (camera != null) {
                camera.release();
                camera = null;
            }
            return false;
        } finally {
            // The lock is released on every path, including the early return when no camera is
            // open.
            lock.unlock();
        }
        return true;
    }

    public boolean stopPreview() {
        try {
            lock.lock();
            if (camera != null) {
                // The callback is detached before stopping, so no further frames reach the old
                // listener.
                camera.setPreviewCallback(null);
                camera.stopPreview();
            }
            previewing = false;
        } catch (Exception ex) {
            return false;
        } finally {
            lock.unlock();
        }
        return true;
    }

    public void close() {
        if (camera != null) {
            lock.lock();
            camera.release();
            camera = null;
            lock.unlock();
        }

    }

    public boolean isStart() {
        return previewing;
    }

    public Size getPreviewSize() {
        if (camera != null) {
            // Fetches fresh parameters on each call and returns the size setPreviewParams applied.
            return camera.getParameters().getPreviewSize();
        }
        return null;
    }

    private long lastFpsTime = 0;

    private int frameCount = 0;

    /**
     * Counts frames and, once more than 1000 ms have passed since the last log, logs the count and
     * restarts it; the first frame logs at once because lastFpsTime starts at 0.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (data == null) {
                return;
            }
            frameCount++;
            long time = System.currentTimeMillis();
            if (time - lastFpsTime > 1000) {
                lastFpsTime = time;
                LogUtil.D("frame", "------------------PreviewFrame frameCount = " + frameCount
                        + " /s");
                frameCount = 0;
            }
            // The buffer is passed on as the camera supplied it.
            if (frameListener != null) {
                frameListener.onFrame(data);
            }
        }
    };

    /**
     * Scans indices 0 to getNumberOfCameras() - 1 and returns the first back-facing one, or -1 if
     * none is found.
     */
    public int findBackCamera() {

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as findBackCamera, but for the front-facing camera.
     */
    public int findFrontCamera() {

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null instead of throwing when Camera.open fails, for example when the camera is busy
     * or access is denied.
     */
    private Camera openCamera(int cameraId) {
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
            }
        }
        return camera;
    }

}
