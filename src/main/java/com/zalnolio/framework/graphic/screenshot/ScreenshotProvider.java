/*
 * Turns an integer capture mode into one of several capture paths and delivers frames as int pixel
 * arrays sized to the requested width and height. The constructor resolves the mode in
 * initShotType, which for some modes waits on an asynchronous authorization result before
 * applyShotType prepares the path and reports the type to the listener. startCapture then either
 * registers a bitmap callback with ScreenCaptureManager for FIVESS_SHOT and FIVE_APP_SS_SHOT, or
 * runs a CaptureThread that polls captureShot for the other types; both routes end in
 * handleBitmap. pause, resume and stopCapture branch on the current shotType, so a type change
 * after capture starts sends them down the other branch.
 */
package com.zalnolio.framework.graphic.screenshot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import com.zalnolio.framework.graphic.util.PackageUtil;
import com.zalnolio.framework.graphic.screenshot.activity.AppShotService;
import com.zalnolio.framework.graphic.screenshot.activity.AppShotService.AppShotListener;
import com.zalnolio.framework.graphic.screenshot.activity.ScreenshotFacade;
import com.zalnolio.framework.graphic.screenshot.fivess.RequetAuthorizationActivity;
import com.zalnolio.framework.graphic.screenshot.fivess.ScreenCaptureManager;
import com.zalnolio.framework.graphic.screenshot.fivess.ScreenCaptureManager.AuthorizationCallback;
import com.zalnolio.framework.graphic.screenshot.fivess.ScreenCaptureManager.BitmapCallback;
import com.zalnolio.framework.graphic.screenshot.service.RemoteServiceManager;
import com.zalnolio.framework.utils.LogUtil;

/**
 * 根据截屏类型选择应用内截屏、系统截屏或远程服务截屏
 */
class ScreenshotProvider implements FrameSource {

    private Context context;
    private CaptureThread captureThread;
    private int screenWidth;
    private int screenHeight;
    /**
     * Reallocated on every frame in handleBitmap, so each frame callback receives a fresh array.
     */
    private int[] pixels;
    private FrameSource.FrameCallback frameCallback;
    private ShotStateListener callback;
    /**
     * Gates only Logd; Loge always writes.
     */
    private boolean debugEnabled = false;
    /**
     * Stays APP_SHOT until initShotType resolves a mode; for authorization modes it is assigned
     * later, from the authorization callback.
     */
    private ShotType shotType = ShotType.APP_SHOT;
    private ShotTypeListener shotTypeListener;
    /**
     * Used only by the ScreenCaptureManager path; the thread path keeps its own paused flag inside
     * CaptureThread.
     */
    private boolean paused = false;
    /**
     * Set by stateListener from app background and foreground events; in FIVE_APP_SS_SHOT, frames
     * arriving while it is true are recycled and dropped.
     */
    private boolean inBackground = false;
    /**
     * Reported by getFrameCount; written by captureAppShot and captureServiceShot, and reset to 0
     * when the thread path stops.
     */
    private int rotation = 0;// 0为正向，1为正向翻转90度，2为反向翻转180度，3为反向翻转270度

    /**
     * The shot type may still be unresolved when this returns, because authorization modes finish
     * inside a callback.
     */
    public ScreenshotProvider(Context context, int shotType, ShotTypeListener listener) {
        this.context = context;
        this.shotTypeListener = listener;
        ScreenCaptureManager.getInstance().init(context);
        initShotType(shotType);
    }

    public void Logd(String msg) {
        if (debugEnabled) {
            LogUtil.D("[shot provider]" + msg);
        }
    }

    public void Loge(String msg) {
        LogUtil.E("[shot provider]" + msg);
    }

    /**
     * stopCapture runs before shotType is reset to APP_SHOT, so it still picks the branch for the
     * path actually running. The singleton managers are released too, and clearing context makes
     * getDisplayRotation return 0 afterwards.
     */
    public void release() {
        stopCapture();
        ScreenCaptureManager.getInstance().release();
        AppShotService.getInstance().release();
        releaseInternal();
        context = null;
        shotType = ShotType.APP_SHOT;
        shotTypeListener = null;
        callback = null;
        screenWidth = 0;
        screenHeight = 0;
        pixels = null;
        frameCallback = null;
        captureThread = null;
        paused = false;
    }

    /**
     * Dimensions are stored before capture begins because handleBitmap sizes and reads the pixel
     * array from them.
     */
    @Override
    public void startCapture(int screenwidth, int screenheight, FrameCallback callback) {
        this.screenHeight = screenheight;
        this.screenWidth = screenwidth;
        this.frameCallback = callback;
        if (shotType == ShotType.FIVESS_SHOT || shotType == ShotType.FIVE_APP_SS_SHOT) {
            captureFivess();
        } else {
            startCaptureThread();
        }
    }

    /**
     * On the thread path this only raises the stop flag; the loop ends after its current iteration
     * and the thread is not joined.
     */
    @Override
    public void stopCapture() {
        if (shotType == ShotType.FIVESS_SHOT || shotType == ShotType.FIVE_APP_SS_SHOT) {
            ScreenCaptureManager.getInstance().stop();
        } else {
            if (captureThread != null && captureThread.isAlive())
                captureThread.requestStop();
            captureThread = null;
            rotation = 0;
        }
    }

    /**
     * The ScreenCaptureManager path keeps producing bitmaps and drops them in its callback; the
     * thread path sleeps in 10 ms steps instead of capturing.
     */
    @Override
    public void pause() {
        if (shotType == ShotType.FIVESS_SHOT || shotType == ShotType.FIVE_APP_SS_SHOT) {
            paused = true;
        } else {
            if (captureThread != null)
                captureThread.pause();
        }
    }

    @Override
    public void resume() {
        if (shotType == ShotType.FIVESS_SHOT || shotType == ShotType.FIVE_APP_SS_SHOT) {
            paused = false;
        } else {
            if (captureThread != null)
                captureThread.resumeCapture();
        }

    }

    /** 使用系统自带的截屏api */
    private void captureFivess() {
        // Frames are recycled and discarded while paused or, in FIVE_APP_SS_SHOT, while the app is
        // in the background.
        ScreenCaptureManager.getInstance().startCapture(screenWidth, screenHeight, new BitmapCallback() {

            @Override
            public void onBitmap(Bitmap newBitmap, int mSSRotation) {
                if (paused) {
                    Logd("screen shot  paused ");
                    if (newBitmap != null && !newBitmap.isRecycled()) {
                        newBitmap.recycle();
                    }
                    return;
                }
                if (ShotType.FIVE_APP_SS_SHOT == shotType) {
                    if (inBackground) {
                        Logd("screen shot isInBackground");
                        if (newBitmap != null && !newBitmap.isRecycled()) {
                            newBitmap.recycle();
                        }
                        return;
                    }
                }
                // mSSRotation is passed to postRotate as degrees; for example, a 1920x1080 bitmap
                // rotated by 90 becomes 1080x1920 before its pixels are copied.
                if (newBitmap.getHeight() < newBitmap.getWidth()) {// 横屏,旋转并截取合适大小
                    Loge("fivess screen shot ,isLandMode");
                    int w = newBitmap.getWidth();
                    int h = newBitmap.getHeight();
                    Matrix m = new Matrix();
                    m.postRotate(mSSRotation);
                    Bitmap scaledBitmap = Bitmap.createBitmap(newBitmap, 0, 0, w, h, m, true);
                    if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                        // The source is recycled only after the rotated copy exists, and the copy
                        // then replaces it for handleBitmap.
                        if (newBitmap != null && !newBitmap.isRecycled()) {
                            newBitmap.recycle();
                        }
                        newBitmap = scaledBitmap;
                    } else {
                        Loge("fivess screen shot ,scaledBitmap is null");
                        return;
                    }

                }
                handleBitmap(newBitmap);
            }
        });
    }

    /**
     * The capture thread starts first; only SERVICE_SHOT also calls startDesktopShare.
     */
    private void startCaptureThread() {
        captureThread = new CaptureThread();
        captureThread.start();
        if (shotType == ShotType.SERVICE_SHOT) {
            RemoteServiceManager.getInstance().startDesktopShare();
        }
    }

    /**
     * Synchronized so the capture thread and the ScreenCaptureManager callback never copy into
     * pixels at the same time; it shares this lock with captureServiceShot.
     */
    private synchronized void handleBitmap(Bitmap newBitmap) {
        if (newBitmap == null) {
            Loge("bitmap is null");
            return;
        }
        if (newBitmap.isRecycled()) {
            Loge("bitmap is recycled");
            return;
        }
        pixels = new int[screenWidth * screenHeight];
        // Copies the top-left screenWidth x screenHeight region with row stride screenWidth; for
        // 720x1280 that is 921600 ints. A bitmap smaller than that region makes getPixels throw
        // IllegalArgumentException, which on the thread path stops the loop.
        newBitmap.getPixels(pixels, 0, screenWidth, 0, 0, screenWidth, screenHeight);
        Logd("pixels ,pixels.length = " + pixels.length);
        if (newBitmap != null && !newBitmap.isRecycled()) {
            // The bitmap is recycled right after the copy, so consumers only ever see the int
            // array.
            newBitmap.recycle();
        }
        if (pixels != null && frameCallback != null) {
            frameCallback.onFrame(pixels);
        }
    }

    /**
     * Only APP_SHOT and SERVICE_SHOT produce bitmaps here; any other type returns null, which
     * handleBitmap logs and skips.
     */
    private Bitmap captureShot() {
        Bitmap bitmap = null;
        if (shotType == ShotType.APP_SHOT) {
            Logd("screen shot is APP_SHOT");
            bitmap = captureAppShot();
        } else if (shotType == ShotType.SERVICE_SHOT) {
            Logd("screen shot is SERVICE_SHOT");
            bitmap = captureServiceShot();
        }
        return bitmap;
    }

    /**
     * Mode mapping: 0 gives APP_SHOT; 1 asks for authorization, falling back to APP_SHOT; 2 uses
     * SERVICE_SHOT if the companion package is installed, else OTHER_SHOT; 3 asks for
     * authorization, then falls back to the service or OTHER_SHOT; 4 asks for authorization,
     * falling back to OTHER_SHOT; 5 prefers the service and asks for authorization only when it is
     * absent. Any other value keeps the current type.
     */
    private void initShotType(int shottype) {
        LogUtil.D("[shot provider]init shot" + shottype);
        switch (shottype) {
            case 1:
                // Authorization branches return early and call applyShotType from the callback
                // instead of at the end of this method.
                ScreenCaptureManager.getInstance().requestAuthorization(new AuthorizationCallback() {

                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            shotType = ShotType.FIVE_APP_SS_SHOT;
                        } else {
                            shotType = ShotType.APP_SHOT;
                        }
                        applyShotType(shotType);

                    }
                });
                return;
            case 2:
                if (isServiceAvailable()) {
                    shotType = ShotType.SERVICE_SHOT;
                } else {
                    shotType = ShotType.OTHER_SHOT;
                }
                break;

            case 3:
                ScreenCaptureManager.getInstance().requestAuthorization(new AuthorizationCallback() {

                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            shotType = ShotType.FIVESS_SHOT;
                        } else {
                            if (isServiceAvailable()) {
                                shotType = ShotType.SERVICE_SHOT;
                            } else {
                                shotType = ShotType.OTHER_SHOT;
                            }
                        }
                        applyShotType(shotType);

                    }
                });
                return;
            case 4:
                ScreenCaptureManager.getInstance().requestAuthorization(new AuthorizationCallback() {

                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            shotType = ShotType.FIVESS_SHOT;
                        } else {
                            shotType = ShotType.OTHER_SHOT;
                        }
                        applyShotType(shotType);

                    }
                });
                return;
            case 5:
                if (isServiceAvailable()) {
                    shotType = ShotType.SERVICE_SHOT;
                } else {
                    ScreenCaptureManager.getInstance().requestAuthorization(new AuthorizationCallback() {

                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                shotType = ShotType.FIVESS_SHOT;
                            } else {

                                shotType = ShotType.OTHER_SHOT;
                            }
                            applyShotType(shotType);
                            return;
                        }
                    });
                    return;
                }
                break;
            case 0:
                shotType = ShotType.APP_SHOT;
                break;
            default:
                break;
        }
        LogUtil.D("[shot provider]init shot end " + shotType);
        applyShotType(shotType);
    }

    /**
     * FIVESS_SHOT and SERVICE_SHOT call startServiceShot when the companion package is installed
     * and otherwise only initialize AppShotService; APP_SHOT and FIVE_APP_SS_SHOT launch the
     * app-shot activity; OTHER_SHOT prepares nothing. The listener, if set, hears the type in
     * every case.
     */
    private void applyShotType(ShotType newType) {
        LogUtil.D("[shot provider]setShotType " + newType);
        switch (shotType) {
            case FIVESS_SHOT:
            case SERVICE_SHOT:
                if (isServiceAvailable()) {
                    startServiceShot();
                } else {
                    AppShotService.getInstance().init(context);
                }
                break;
            case APP_SHOT:
            case FIVE_APP_SS_SHOT:
                startAppShot();
                break;
            default:
                break;
        }

        if (shotTypeListener != null) {
            shotTypeListener.onShotTypeChanged(shotType);
        }
    }

    /**
     * Scales the app screenshot to screenWidth x screenHeight. Example: a 1080x1920 source for a
     * 720x1280 target scales by 0.667 on both axes. A landscape 1920x1080 source instead scales by
     * 1280/1920 and 720/1080, then rotates by -90, giving 720x1280 and rotation 3; portrait
     * sources take rotation from the display.
     */
    private Bitmap captureAppShot() {
        Bitmap bitmap = ScreenshotFacade.getInstance().takeScreenshot();
        Bitmap scaledBitmap = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float scaleW = (float) screenWidth / w;
            float scaleH = (float) screenHeight / h;
            Matrix m = new Matrix();
            m.setScale(scaleW, scaleH);
            m.postRotate(0);
            if (bitmap.getHeight() < bitmap.getWidth()) {// 横屏,旋转并截取合适大小
                Loge("app screen shot ,isLandMode");
                rotation = 3;
                // setScale resets the matrix, discarding the portrait scale set above before the
                // rotation is added.
                m.setScale((float) screenHeight / w, (float) screenWidth / h);
                m.postRotate(-90);
            } else {
                rotation = getDisplayRotation();
            }
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
            if (scaledBitmap == null) {
                scaledBitmap = null;
                Loge("app screen shot ,scaledBitmap is null");
                return scaledBitmap;
            }
            if (scaledBitmap.isRecycled()) {
                scaledBitmap = null;
                Loge("app screen shot ,scaledBitmap is recycled");
                return scaledBitmap;
            }
            Loge("app screen shot ,bitmap equals scaledBitmap is " + bitmap.equals(scaledBitmap));
            // createBitmap may return the source object itself, so the source is recycled only
            // when a different bitmap came back.
            if (!bitmap.equals(scaledBitmap)) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } else {
            scaledBitmap = null;
            Loge("app screen shot ,bitmap is null or recycled");
            return scaledBitmap;
        }
        return scaledBitmap;
    }

    /**
     * Same scaling as captureAppShot, but landscape sources rotate by +90 and set rotation to 1,
     * and portrait sources leave rotation unchanged.
     */
    private synchronized Bitmap captureServiceShot() {
        Bitmap bitmap = RemoteServiceManager.getInstance().screenshot(0, 0);
        Bitmap scaledBitmap = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            // This local only feeds the log message and shadows the field, which is why the field
            // is written through ScreenshotProvider.this.
            int rotation = getDisplayRotation();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float scaleW = (float) screenWidth / w;
            float scaleH = (float) screenHeight / h;
            Matrix m = new Matrix();
            m.setScale(scaleW, scaleH);
            m.postRotate(0);
            if (bitmap.getHeight() < bitmap.getWidth()) {// 横屏,旋转并截取合适大小
                Loge("service screen shot ,isLandMode/" + rotation);
                m.setScale((float) screenHeight / w, (float) screenWidth / h);
                m.postRotate(90);
                ScreenshotProvider.this.rotation = 1;
            }
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
            if (scaledBitmap == null) {
                scaledBitmap = null;
                Loge("service screen shot ,scaledBitmap is null");
                return scaledBitmap;
            }
            if (scaledBitmap.isRecycled()) {
                scaledBitmap = null;
                Loge("service screen shot ,scaledBitmap is recycled");
                return scaledBitmap;
            }
            Loge("service screen shot ,bitmap equals scaledBitmap is " + bitmap.equals(scaledBitmap));
            if (!bitmap.equals(scaledBitmap)) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } else {
            scaledBitmap = null;
            Loge("service screen shot ,bitmap is null");
            return scaledBitmap;
        }
        return scaledBitmap;
    }

    /**
     * True when a fixed companion package is installed; false once release has cleared context.
     */
    private boolean isServiceAvailable() {
        return PackageUtil.isCloudCcInstalled(context);
    }

    /**
     * Reports the current rotation code from the rotation field.
     */
    @Override
    public int getFrameCount() {
        return rotation;
    }

    /**
     * The flags are volatile because pause, resumeCapture and requestStop are called from other
     * threads while run polls them.
     */
    private class CaptureThread extends Thread {

        private volatile boolean stopRequested = false;
        private volatile boolean paused = false;

        public void requestStop() {
            stopRequested = true;
        }

        public void pause() {
            paused = true;
        }

        public void resumeCapture() {
            paused = false;
        }

        @Override
        public void run() {
            while (!stopRequested) {
                // While paused it polls every 10 ms; an interrupt during sleep is printed and the
                // loop continues.
                if (paused) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                try {
                    Bitmap rc = captureShot();
                    ScreenshotProvider.this.handleBitmap(rc);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 拍照失败自动停止
                    requestStop();
                }
            }
        }
    }

    /**
     * Display.getRotation returns 0 to 3 for 0, 90, 180 and 270 degrees, the same codes the
     * rotation field uses; the result is 0 when context has been cleared.
     */
    private int getDisplayRotation() {
        int rotation = 0;
        if (context != null) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            rotation = display.getRotation();
        }
        return rotation;
    }

    /**
     * Reads COMPANY_ID from the app's manifest meta-data (-1 when unavailable) and passes it to
     * setLockedApps.
     */
    private void startServiceShot() {
        Logd("startserviceshot");
        int companyId = PackageUtil.getCompanyId(context.getApplicationContext());
        RemoteServiceManager.getInstance().setLockedApps(companyId, false);
    }

    private void releaseInternal() {
    }

    /**
     * Clears inBackground, registers stateListener, then launches RequetAuthorizationActivity with
     * request_type app_shot; FLAG_ACTIVITY_NEW_TASK is needed because context need not be an
     * Activity.
     */
    private void startAppShot() {
        inBackground = false;
        AppShotService.getInstance().init(context);
        AppShotService.getInstance().setListener(stateListener);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, RequetAuthorizationActivity.class);
        intent.putExtra("request_type", "app_shot");
        context.startActivity(intent);
    }

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Forwards events to callback only in APP_SHOT, but updates inBackground in every type so
     * FIVE_APP_SS_SHOT can drop background frames.
     */
    private AppShotListener stateListener = new AppShotListener() {

        @Override
        public void onScreenChanged(boolean fromkeyboard) {
            if (shotType == ShotType.APP_SHOT) {
                if (callback != null) {
                    callback.onScreenChanged(fromkeyboard);
                }
            }
        }

        @Override
        public void onAppBackground() {
            if (shotType == ShotType.APP_SHOT) {
                if (callback != null) {
                    callback.onAppBackground();
                }
            }
            inBackground = true;
        }

        @Override
        public void onAppForeground() {
            if (shotType == ShotType.APP_SHOT) {
                if (callback != null) {
                    callback.onAppForeground();
                }
            }
            inBackground = false;
        }

        @Override
        public void onShotTaken() {
            if (shotType == ShotType.APP_SHOT) {
                if (callback != null) {
                    callback.onShotTaken();
                }
            }
        }
    };

    /** 截屏拍照触发 */
    public interface ShotStateListener {

        void onScreenChanged(boolean fromkeyboard);

        void onAppBackground();

        void onAppForeground();

        void onShotTaken();
    }

    /**
     * Called once the shot type is resolved, possibly from the authorization callback rather than
     * from the constructor.
     */
    public interface ShotTypeListener {

        void onShotTypeChanged(ShotType newType);
    }
}
