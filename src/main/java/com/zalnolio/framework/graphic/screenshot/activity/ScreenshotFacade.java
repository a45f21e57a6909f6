/*
 * Gives one shared entry point for screenshot work by passing each call straight to the
 * ScreenshotManager singleton. onResume is public, while onStart, onPause and onStop can be called
 * only from this package.
 */
package com.zalnolio.framework.graphic.screenshot.activity;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.List;

/**
 * 截屏操作管理类
 */
public class ScreenshotFacade {

    private static ScreenshotFacade instance;

    /**
     * The null check and the creation both run inside the class lock, so concurrent first calls
     * produce a single instance.
     */
    public static ScreenshotFacade getInstance() {
        synchronized (ScreenshotFacade.class) {
            if (instance == null) {
                instance = new ScreenshotFacade();
            }
        }
        return instance;
    }

    private ScreenshotFacade() {

    }

    /**
     * 加载RecyclerView
     */
    public void loadRecyclerViewClass() {
        ScreenshotManager.getInstance().loadRecyclerViewClass();
    }

    /**
     * 释放缓存的视图
     */
    public void release() {
        ScreenshotManager.getInstance().release();
    }

    /**
     * 记录当前前台Activity
     *
     * @param
     */
    public synchronized void onResume(Activity activity) {
        ScreenshotManager.getInstance().onResume(activity);
    }

    /**
     * Activity暂停时清除前台记录
     */
    synchronized void onPause(Activity activity) {
        // These synchronized methods lock the facade instance, so lifecycle calls made through it
        // run one at a time.
        ScreenshotManager.getInstance().onPause(activity);
    }

    /**
     * 将Activity加入activity stack
     */
    synchronized void onStart(Activity activity) {
        ScreenshotManager.getInstance().onStart(activity);
    }

    /**
     * 将Activity移出activity stack
     */
    synchronized void onStop(Activity activity) {
        ScreenshotManager.getInstance().onStop(activity);
    }


    /**
     * 移除Activity的截屏方法
     */
    public synchronized void removeActivityProvider(Activity activity) {
        ScreenshotManager.getInstance().removeActivityProvider(activity);
    }

    /**
     * 获取截屏
     *
     * @return bitmap
     */
    public Bitmap takeScreenshot() {
        return ScreenshotManager.getInstance().takeScreenshot();
    }

    /**
     * 是否可以截屏
     *
     * @return
     */
    public synchronized boolean canCapture() {
        return ScreenshotManager.getInstance().canCapture();
    }

    /**
     * 获取activity stack
     */
    public List<Activity> getActivityStack() {
        return ScreenshotManager.getInstance().getActivityStack();
    }


    /**
     * Per-window capture hook: the manager asks a mapped provider first and captures the window
     * itself when there is none or it returns null.
     */
    public interface BitmapProvider {
        public Bitmap takeScreenshot();
    }
}
