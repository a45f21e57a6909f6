/*
 * A singleton that first obtains MediaProjection consent and then streams the mirrored screen as
 * Bitmaps. The expected order is init, then requestAuthorization, which starts
 * RequetAuthorizationActivity; that activity calls startScreenCapture, which launches the consent
 * intent and a 30 second timeout, and onActivityResult creates the projection and reports through
 * AuthorizationCallback. After a true result, startCapture mirrors the display into an
 * ImageReader, delivers throttled frames to BitmapCallback, and rebuilds the virtual display when
 * the screen rotates. Callbacks, the timeout and most teardown run on a private Looper thread
 * through mHandler. stop ends capture but keeps the projection, while release also stops the
 * projection, closes the reader and ends that thread.
 */
package com.zalnolio.framework.graphic.screenshot.fivess;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.zalnolio.framework.utils.LogUtil;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureManager {
    /* <------------------------------ 公共接口  ------------------------------ > */

    private static String TAG = "graphic";

    /** 初始化SDK */
    public void init(Context context) {
        this.context = context;

        // Resets the request flags so a repeated init starts with no grant and no pending request.
        projectionGranted = false;
        activityLaunched = false;
        requesting=false;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        // lastRotation holds a Surface.ROTATION_* constant from 0 to 3, and rotationDegrees holds
        // the matching angle. For example, ROTATION_90 gives 90.
        lastRotation = display.getRotation();  //旋转的是一个常量
        rotationDegrees = lastRotation * 90;

        // mHandler is assigned on this new thread once its Looper is prepared; release later quits
        // this Looper.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                mHandler =new Handler();
                Looper.loop();
            }
        }.start();
        // On API levels below 21 projectionManager stays null, and requestAuthorization answers
        // false before it would be used.
        if (Build.VERSION.SDK_INT >= 21 && context != null) {
            projectionManager = (MediaProjectionManager) context.getSystemService(context.MEDIA_PROJECTION_SERVICE);
        }
    }

    /** 请求申请截屏权限 */
    public void requestAuthorization(AuthorizationCallback cb) {
        // The callback is stored even while a request is pending, so a later caller replaces the
        // earlier one and only the latest gets the result.
        authorizationCallback = cb;
        // requesting is set in startScreenCapture and cleared in onActivityResult or when
        // launching the consent intent fails; while it is set, a new request only logs.
        if(requesting){
            LogUtil.E("requestAuthorization: "+requesting);
        }else if (Build.VERSION.SDK_INT < 21) {
            cb.onResult(false);
        } else {
            Intent intent = new Intent();
            // Needed because context need not be an Activity, and Android requires a new task when
            // starting an activity from outside one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, RequetAuthorizationActivity.class);
            intent.putExtra(RequetAuthorizationActivity.EXTRA_REQUEST_TYPE, RequetAuthorizationActivity.TYPE_SHOT);
            context.startActivity(intent);
        }
    }

    /**
     * Called by RequetAuthorizationActivity. Any activity held from an earlier request is finished
     * first, so only one host activity is kept.
     */
    protected void startScreenCapture(Activity activity) {
        if (activity == null || !(activity instanceof Activity)) {
            projectionGranted = false;
            activityLaunched = false;
            notifyResult(false);
            return;
        }
        if (this.activity != null) {
            this.activity.finish();
        }
        this.activity = activity;
        // With a projection already granted this path reports false, and notifyResult also
        // finishes the activity just stored.
        if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.LOLLIPOP || projectionGranted) {
            notifyResult(false);
            return;
        }
        try {
            requesting=true;
            // onActivityResult accepts only results that carry this same code.
            if (requestCode >= Integer.MAX_VALUE) {
                requestCode = 1;
            }
            activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), requestCode);
            // If no result arrives within 30 seconds, timeoutRunnable reports false and finishes
            // the host activity.
            scheduleTimeout();
            activityLaunched = true;
        } catch (Exception e) {
            e.printStackTrace();
            requesting=false;
            projectionGranted = false;
            activityLaunched = false;
            cancelTimeout();
            notifyResult(false);
        }
    }

    /* <------------------------------ 截屏API开关、回调  ------------------------------ > */
    public interface AuthorizationCallback {
        void onResult(boolean result);
    }
    /** 截屏结果回调接口 */
    public interface BitmapCallback {
        void onBitmap(Bitmap img, int rotationDegree);
    }

    /**
     * Returns false until init has run and authorization has produced a projection. Earlier
     * virtual displays and orientation listeners are torn down first, so repeated calls do not
     * stack them.
     */
    public boolean startCapture(int displayWidth, int displayHeight, BitmapCallback cb) {
        if (context == null || mediaProjection == null) {
            return false;
        }
        bitmapCallback = cb;
        this.width = displayWidth;
        this.height = displayHeight;
        //检测屏幕方向信息
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        // lastRotation is again a ROTATION_* constant, and rotationDegrees its angle in degrees.
        lastRotation = display.getRotation();  //四个数字
        rotationDegrees = lastRotation * 90;
        // The virtual display is created with this density.
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
        //创建虚拟屏幕
        setupVirtualDisplay(displayWidth, displayHeight);

        //监听屏幕方向
        orientationListener = new OrientationListener(context);
        //方向是否可检测
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        //注册回调
        if (projectionCallback != null) {
            // Removing the old callback keeps only one ProjectionCallback on the projection.
            mediaProjection.unregisterCallback(projectionCallback);
        }
        projectionCallback = new ProjectionCallback();
        // Registered on mHandler, so onStop runs on the capture thread.
        mediaProjection.registerCallback(projectionCallback, mHandler);
        return true;
    }

    /**
     * Stops capture but leaves mediaProjection, context and the Looper thread in place, so
     * startCapture can succeed again without a new consent.
     */
    public void stop() {
        synchronized (this) {
            cancelTimeout();
            //终止当前页
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
            //MediaProjection 是否授权
            projectionGranted = false;
            activityLaunched = false;
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (orientationListener != null) {
                orientationListener.disable();
                orientationListener = null;
            }
            if (imageListener != null) {
                imageListener = null;
            }
        }
    }

    /**
     * Clears state under the lock, then posts stopping the projection, closing the reader and
     * quitting the Looper, so they run after work already queued on mHandler. Once context is
     * null, startCapture returns false until init is called again.
     */
    public void release() {
        try {
            synchronized (this) {
                cancelTimeout();
                projectionGranted = false;
                activityLaunched = false;
                if (virtualDisplay != null) //虚拟屏幕
                {
                    virtualDisplay.release();
                    virtualDisplay = null;
                }
                if (orientationListener != null) {
                    orientationListener.disable();
                    orientationListener = null;
                }
                if (imageListener != null) {
                    imageListener = null;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaProjection != null) {
                            mediaProjection.stop();
                            mediaProjection = null;
                        }
                        if (imageReader != null) {
                            imageReader.close();
                            imageReader = null;
                        }
                        if (activity != null) {
                            activity.finish();
                        }
                        // Ends the capture thread; messages posted to mHandler afterwards are not
                        // run until init starts a new thread.
                        Looper.myLooper().quit();
                    }
                });
                context = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs a non-null mediaProjection. The old reader is closed by a post to mHandler, so a frame
     * callback already running on that thread finishes before its reader is closed.
     */
    private void setupVirtualDisplay(int displayWidth, int displayHeight) {

        if (imageReader != null) {
            final ImageReader oldReader = imageReader;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    oldReader.close();
                }
            });
        }
        // RGBA_8888 gives 4 bytes per pixel, matching the ARGB_8888 bitmap. Two buffered images
        // let acquireLatestImage drop an older frame.
        imageReader = ImageReader.newInstance(displayWidth, displayHeight, PixelFormat.RGBA_8888, 2);

       // AUTO_MIRROR shows the default display's contents on this surface, and display callbacks
       // run on mHandler.
       virtualDisplay = mediaProjection.createVirtualDisplay("dongxt", displayWidth, displayHeight,
               densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
               imageReader.getSurface(), null, mHandler);

        LogUtil.D("createVirtualDisplay: " + displayWidth + "/height =" + displayHeight);

        // The listener is reused across rebuilds unless rotation or stop cleared it.
        if (imageListener == null) {//图像采集统一处理
            imageListener = new ImageListener();
        }
        imageReader.setOnImageAvailableListener(imageListener, mHandler);
    }

    /* <------------------------------ 成员变量  ------------------------------ > */
    private static ScreenCaptureManager instance = null;
    Context context;
    private Display display;
    private MediaProjection mediaProjection = null;
    VirtualDisplay virtualDisplay = null;
    private ImageReader imageReader;
    ByteBuffer[] outputBuffers = null;
    private ImageListener imageListener = null;
    private OrientationListener orientationListener = null;
    private Handler mHandler;
    private int lastRotation;
    private ScreenCaptureManager.BitmapCallback bitmapCallback;
    /**
     * -1 until init or startCapture reads the rotation; afterwards 0, 90, 180 or 270.
     */
    private int rotationDegrees = -1;
    private int width;
    private int height;
    private boolean projectionGranted = false;
    private boolean activityLaunched = false;
    private Activity activity;
    int densityDpi;
    /**
     * Public, and compared in onActivityResult to pick out this manager's consent result.
     */
    public int requestCode = 1;
    private ScreenCaptureManager.AuthorizationCallback authorizationCallback;
    private MediaProjectionManager projectionManager = null;
    private boolean requesting =false;
    private ProjectionCallback projectionCallback = null;

    private ScreenCaptureManager() {
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls share one instance.
     */
    public static ScreenCaptureManager getInstance() {
        synchronized (ScreenCaptureManager.class) {
            if (instance == null) {
                instance = new ScreenCaptureManager();
            }
        }
        return instance;
    }

    private class ImageListener implements ImageReader.OnImageAvailableListener {
        long lastFrameTime = 0;
        /**
         * Frames closer than 75 ms to the last accepted one are dropped, which allows about 13 per
         * second. For example, frames at 0, 40 and 80 ms: 40 is dropped and 80 is kept, because 80
         * minus 0 is at least 75.
         */
        final long minIntervalMs = 75;

        @Override
        public void onImageAvailable(ImageReader reader) {
            final long curTime = System.currentTimeMillis();
            Image image = null;
            try {
                // The image is acquired before the throttle check so a dropped frame is still
                // closed in finally, which frees one of the reader's two slots.
                image = ScreenCaptureManager.this.imageReader.acquireLatestImage();
                long interval = curTime - lastFrameTime;
                if (interval < minIntervalMs) {
                    LogUtil.D("---------time is too short-------------|" + interval);
                    return; //丢帧
                }
                lastFrameTime = curTime;
                if (image != null) {
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Rows may carry padding beyond the visible width. For example, width 1080,
                    // pixelStride 4 and rowStride 4352 give a rowPadding of 32 bytes, or 8 pixels,
                    // so the bitmap is 1088 wide and the buffer copy fills it exactly.
                    int rowPadding = rowStride - pixelStride * width;
                    long startTime1 = System.currentTimeMillis();
                    Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    long startTime2 = System.currentTimeMillis();
                    // A bitmap smaller than the requested size is recycled and not delivered.
                    if (bitmap.getWidth() < width || bitmap.getHeight() < height) {
                        LogUtil.E("bitmap width or height less than standard values,width = [" + width + "," + bitmap.getWidth() + "],height=[" + height + "," + bitmap.getHeight() + "]");
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        return;
                    }
                    if (bitmapCallback != null) {
                        // The bitmap, including any padding columns, is passed to the callback on
                        // the capture thread and is not recycled here.
                        bitmapCallback.onBitmap(bitmap, rotationDegrees);
                    }
                }
            } catch (Exception e) {
                // Any failure while reading a frame stops capture.
                stop();
                e.printStackTrace();
            } finally {
                if (image != null) {
                    image.close();
                }
            }
        }
    }

    /**
     * When the projection ends, cleanup runs on mHandler. mediaProjection becomes null, so
     * startCapture returns false until a new consent.
     */
    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            //已停止，清空变量
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                    }
                    if (imageReader != null) {
                        imageReader.setOnImageAvailableListener(null, null);
                    }
                    if (imageListener != null) {
                        imageListener = null;
                    }
                    if (orientationListener != null) {
                        orientationListener.disable();
                    }
                    if (mediaProjection != null) {
                        mediaProjection.unregisterCallback(ProjectionCallback.this);
                        mediaProjection = null;
                        projectionGranted = false;
                    }
                }
            });
        }
    }

    //屏幕方向改变时交换宽高并重建虚拟屏幕
    private class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context, SensorManager.SENSOR_DELAY_UI);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            synchronized (ScreenCaptureManager.this) {
                int displayRotation = display.getRotation(); //0---3
                //方向改变重新检测
                if (displayRotation != lastRotation) {
                    try {
                        switch (displayRotation) {
                            case Surface.ROTATION_0:  //竖屏
                                rotationDegrees = 0;

                                // The size is swapped unless the previous rotation lay on the same
                                // axis. For example, 1080x2340 at ROTATION_0 becomes 2340x1080 at
                                // ROTATION_90, while a change from ROTATION_270 to ROTATION_90
                                // keeps 2340x1080.
                                if (lastRotation != Surface.ROTATION_180) {
                                    int tmp = width;
                                    width = height;
                                    height = tmp;
                                }
                                break;
                            case Surface.ROTATION_90:  //向右旋转90°
                                rotationDegrees = 90;

                                if (lastRotation != Surface.ROTATION_270) {
                                    int tmp = width;
                                    width = height;
                                    height = tmp;
                                }
                                break;
                            case Surface.ROTATION_180: //倒置
                                rotationDegrees = 180;

                                if (lastRotation != Surface.ROTATION_0) {
                                    int tmp = width;
                                    width = height;
                                    height = tmp;
                                }
                                break;
                            case Surface.ROTATION_270: //向右旋转270°
                                rotationDegrees = 270;

                                if (lastRotation != Surface.ROTATION_90) {
                                    int tmp = width;
                                    width = height;
                                    height = tmp;
                                }
                                break;
                            default:
                                // An unrecognised rotation value leaves rotationDegrees at -1 and
                                // keeps the size unchanged.
                                rotationDegrees = -1;
                        }
                        lastRotation = displayRotation;
                        //方向更改，需要重置虚拟显示器
                        if (virtualDisplay != null) {
                            virtualDisplay.release();
                        }
                        if (imageReader != null) {
                            imageListener = null;
                            imageReader.setOnImageAvailableListener(null, null);
                        }
                        //创建虚拟屏幕
                        setupVirtualDisplay(width, height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Posted to mHandler, so the callback runs on the capture thread after the timeout is removed
     * and the host activity is finished and dropped.
     */
    private void notifyResult(final boolean result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelTimeout();//定时
                if (activity != null) {
                    activity.finish();
                    activity = null;
                }
                if (authorizationCallback != null) {
                    authorizationCallback.onResult(result);
                }
            }
        });
    }

    /**
     * A result is used only while the host activity is still held. After the timeout, notifyResult
     * has already cleared the activity, so a late grant is logged and ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.D("song_ss","requestCode"+requestCode);
        if (requestCode == this.requestCode) {//单例回应
            requesting=false;
            if (activity != null) {
                activity.finish();  //关闭
                activity = null;
                cancelTimeout();
                if (resultCode != Activity.RESULT_OK) {
                    // On denial, any existing projection is stopped on the capture thread before
                    // false is reported.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaProjection != null) {
                                mediaProjection.stop();
                                mediaProjection = null;
                            }
                        }
                    });
                    notifyResult(false);
                } else {
                    // A projection is created only once; when one is already granted, true is
                    // reported with the existing projection.
                    if (!projectionGranted) {
                        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                        projectionGranted = true;
                        activityLaunched = false;
                    }
                    notifyResult(projectionGranted);
                }
            } else {
                LogUtil.E("onActivityResult: activity is null ");
            }
        }
    }

    /**
     * Posted by scheduleTimeout and removed by cancelTimeout.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            //超时未确定，会自己消失...
            notifyResult(false);
        }
    };

    /** 取消超时定时 */
    private void cancelTimeout(){
        mHandler.removeCallbacks(timeoutRunnable);
    }

    private void scheduleTimeout() {
        // 30000 ms is 30 seconds.
        mHandler.postDelayed(timeoutRunnable, 30000L);
    }
}
