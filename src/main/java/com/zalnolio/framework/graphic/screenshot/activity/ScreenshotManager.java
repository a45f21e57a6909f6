/*
 * Tracks started and foreground activities from lifecycle callbacks and turns them into a
 * screenshot Bitmap on request. takeScreenshot posts a message to the main looper and waits on
 * lock; on the main thread captureLastActivity then draws the foreground activity, or else the
 * most recently started one, into lastBitmap and notifies. The waiting caller overlays one showing
 * dialog from dialogProviders and returns the result. Activity and dialog providers can replace
 * the default drawing-cache capture of a window.
 */
package com.zalnolio.framework.graphic.screenshot.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zalnolio.framework.graphic.util.ViewFinder;
import com.zalnolio.framework.utils.LogUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 截屏操作管理类
 */
public class ScreenshotManager {

    /**
     * 存储位图生成操作锁
     */
    private Object lock = new Object();

    /**
     * 保存一个同步的LinkedList<Activity>队列
     */
    private List<Activity> activityStack = Collections
            .synchronizedList(new LinkedList<Activity>());

    /**
     * 指定Activity的截屏方法
     */
    private Map<Activity, ScreenshotFacade.BitmapProvider> activityProviders = Collections
            .synchronizedMap(new HashMap<Activity, ScreenshotFacade.BitmapProvider>());

    /**
     * 当前处于前台的Activity
     */
    private Activity currentActivity;

    /**
     * 指定对话框的截屏方法
     */
    private Map<Dialog, ScreenshotFacade.BitmapProvider> dialogProviders = Collections
            .synchronizedMap(new HashMap<Dialog, ScreenshotFacade.BitmapProvider>());

    /**
     * 存放缓存空间位图
     */
    private Bitmap lastBitmap;

    /**
     * Bound to the main looper so captureLastActivity reads views on the UI thread; message 0 is
     * the only code acted on.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    captureLastActivity();
                    break;

                default:
                    break;
            }
        }

    };
    /**
     * Set only by loadRecyclerViewClass; while null, captureActivityWindow skips the RecyclerView
     * lookup.
     */
    private Class<?> recyclerViewClass;

    private static ScreenshotManager instance;

    public static ScreenshotManager getInstance() {
        // Locks ScreenshotFacade.class rather than this class, so it shares one monitor with the
        // facade's getInstance.
        synchronized (ScreenshotFacade.class) {
            if (instance == null) {
                instance = new ScreenshotManager();
            }
        }
        return instance;
    }

    private ScreenshotManager() {

    }

    /**
     * If the support library class is absent, the exception is printed and recyclerViewClass stays
     * null, so RecyclerView handling never runs.
     */
    public void loadRecyclerViewClass() {
        try {
            recyclerViewClass = Class.forName("android.support.v7.widget.RecyclerView");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropping lastDecorView makes the next captureActivityWindow search the views again instead
     * of reusing the cleared list.
     */
    public void release() {
        if (recyclerViews != null) {
            recyclerViews.clear();
        }
        recyclerViews = null;
        lastDecorView = null;
    }


    /**
     * Returns the live synchronized list rather than a copy, newest-started first; callers
     * iterating it need to hold its lock.
     */
    public List<Activity> getActivityStack() {
        return activityStack;
    }

    /**
     * 记录当前前台Activity，子Activity除外.
     *
     * @param mActivity
     */
    public void onResume(Activity mActivity) {
        // A child activity, one with a parent and not an ActivityGroup, is skipped so its host
        // stays recorded; an ActivityGroup is logged and recorded. A null argument clears the
        // record.
        if (null != mActivity) {
            LogUtil.D("onResume=>" + mActivity.toString());
            if (mActivity instanceof ActivityGroup) {
                LogUtil.D("onResume=>This is a activitygroup :" + mActivity.getClass().getName());
            } else if (mActivity.getParent() != null) {
                LogUtil.D("onResume=>This is a child activity :" + mActivity.getClass().getName());
                return;
            }
        }
        this.currentActivity = mActivity;
    }

    /**
     * 若暂停的是当前前台Activity，则清除记录.
     *
     * @param mActivity
     */
    public void onPause(Activity mActivity) {
        if (null != mActivity) {
            LogUtil.D("onPaused=>" + mActivity.toString());
            if (mActivity instanceof ActivityGroup) {
                LogUtil.D("onPaused=>This is a activitygroup :" + mActivity.getClass().getName());
            } else if (mActivity.getParent() != null) {
                LogUtil.D("onPaused=>This is a child activity :" + mActivity.getClass().getName());
                return;
            }
        }
        // Clears only when the paused activity is the recorded one: if B resumed before A's pause
        // arrives, B stays recorded.
        if (this.currentActivity == mActivity) {
            this.currentActivity = null;
        }
    }

    public void onStart(Activity mActivity) {
        if (null != mActivity) {
            if (mActivity instanceof ActivityGroup) {
                LogUtil.D("onStart=>This is a activitygroup :" + mActivity.getClass().getName());
            } else if (mActivity.getParent() != null) {
                LogUtil.D("onStart=>This is a child activity :" + mActivity.getClass().getName());
                return;
            }

            // Index 0 holds the most recently started activity, which captureLastActivity falls
            // back to; the contains check keeps each activity in the list once.
            if (!activityStack.contains(mActivity)) {
                activityStack.add(0, mActivity);
            }

        }
    }

    public void onStop(Activity mActivity) {
        if (null != mActivity) {

            LogUtil.D("onStop=>" + mActivity.toString());
            if (mActivity instanceof ActivityGroup) {
                LogUtil.D("onStop=>This is a activitygroup :" + mActivity.getClass().getName());
            } else if (mActivity.getParent() != null) {
                LogUtil.D("onStop=>This is a child activity :" + mActivity.getClass().getName());
                return;
            }

            if (activityStack.contains(mActivity)) {
                activityStack.remove(mActivity);
            }
        }
    }


    public void removeActivityProvider(Activity activity) {
        if (activityProviders.containsKey(activity)) {
            activityProviders.remove(activity);
        }
    }

    public Bitmap takeScreenshot() {
        // lock.wait releases lock so captureLastActivity can enter its own block on the main
        // thread, and returns after that method's notifyAll. Removing a pending message 0 first
        // keeps a single capture queued for several callers.
        synchronized (lock) {
            mHandler.removeMessages(0);
            Message msg = mHandler.obtainMessage(0);
            mHandler.sendMessage(msg);
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // When the capture found no usable activity, lastBitmap still holds the previous
            // result, or null before any capture, and that is what dialogs are drawn over.
            return drawDialogs(lastBitmap);
        }
    }

    /**
     * True only when a foreground activity is recorded that is not being recreated for a
     * configuration change, not finishing, and has window focus.
     */
    public boolean canCapture() {
        Activity activity = currentActivity != null ? currentActivity : null;
        return activity != null && !activity.isChangingConfigurations()
                && !activity.isFinishing() && activity.hasWindowFocus();
    }

    /**
     * 清理不存在的对话框.
     */
    private void pruneDialogs() {
        // Removes entries whose dialog is null or no longer showing, through the iterator so the
        // map is not modified mid-iteration.
        for (Iterator<Map.Entry<Dialog, ScreenshotFacade.BitmapProvider>> it = dialogProviders
                .entrySet().iterator(); it.hasNext(); ) {
            Dialog dialog = it.next().getKey();
            boolean destroy = dialog == null || !dialog.isShowing();
            if (destroy) {
                it.remove();
            }
        }
    }
    private Bitmap overlay(Bitmap aBase, Bitmap aOverlay, float x, float y) {
        // A missing or recycled base recycles the overlay and gives null. A missing overlay gives
        // the base unchanged. Otherwise the overlay is drawn onto a mutable copy of aBase, so the
        // kept capture, which is immutable, stays as it was.
        if (aBase == null || aBase.isRecycled()) {
            if (aOverlay != null) {
                aOverlay.recycle();
            }
            return null;
        }
        if (aOverlay == null || aOverlay.isRecycled()) {
            return aBase;
        }
        aBase = aBase.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(aBase);
        canvas.save();
        canvas.drawBitmap(aOverlay, x, y, null);
        canvas.restore();
        return aBase;
    }
    /**
     * Overlays only the first key of the map's key array; HashMap order is unspecified, so with
     * several showing dialogs which one appears is not fixed. The dialog is drawn at its window's
     * x and y offsets.
     */
    private Bitmap drawDialogs(Bitmap bitmap) {
        pruneDialogs();
        if (!dialogProviders.isEmpty()) {
            Dialog[] dialogs = dialogProviders.keySet().toArray(new Dialog[0]);
            if (dialogs != null && dialogs.length > 0) {
                Dialog dialog = dialogs[0];
                ScreenshotFacade.BitmapProvider dialogProvider = dialogProviders.get(dialog);
                if (dialog != null) {
                    Bitmap dialogBitmap = getDialogBitmap(dialog, dialogProvider);
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    bitmap = overlay(bitmap, dialogBitmap, params.x, params.y);
                }
            }
        }
        return bitmap;
    }

    /**
     * Falls back to the dialog window's drawing cache when there is no provider or the provider
     * returns null.
     */
    private Bitmap getDialogBitmap(Dialog dialog, ScreenshotFacade.BitmapProvider provider) {
        if (provider != null) {
            Bitmap bitmap = provider.takeScreenshot();
            if (bitmap == null) {
                bitmap = captureDialog(dialog);
            }
            return bitmap;
        }
        return captureDialog(dialog);
    }
    /**
     * The finally block reaches notifyAll even if reading the stack throws, for example when the
     * list empties between isEmpty and get, so the waiting takeScreenshot caller is released.
     */
    private void captureLastActivity() {

        synchronized (lock) {
            Activity activity = currentActivity;
            try {
                if (activity == null && !activityStack.isEmpty()) {
                    activity = activityStack.get(0);
                }
            } catch (Exception e) {
                LogUtil.D("takeActivityScreenShot:" + e.getMessage());
            } finally {
                // A finishing activity, or none at all, leaves lastBitmap unchanged.
                if (activity != null && activity != null
                        && !activity.isFinishing()) {
                    lastBitmap = getActivityBitmap(activity);
                }
                lock.notifyAll();
            }
        }
    }

    /**
     * A mapped non-null provider is asked first; no entry, a null provider or a null result all
     * fall back to capturing the window.
     */
    private Bitmap getActivityBitmap(Activity activity) {
        Bitmap bitmap = null;
        if (activityProviders.containsKey(activity)) {
            ScreenshotFacade.BitmapProvider provider = activityProviders.get(activity);
            if (provider != null) {
                bitmap = provider.takeScreenshot();
                if (bitmap == null) {
                    bitmap = captureActivityWindow(activity);
                }
            } else {
                bitmap = captureActivityWindow(activity);
            }
        } else {
            bitmap = captureActivityWindow(activity);
        }

        return bitmap;
    }

    List<RecyclerView> recyclerViews;
    private View lastDecorView;
    private ViewFinder viewFinder = new ViewFinder();

    /**
     * RecyclerViews are searched for only when the decor view differs from the last one captured,
     * so repeated captures of one window reuse the list; each found RecyclerView then has its
     * drawing cache destroyed before the window is drawn.
     */
    private Bitmap captureActivityWindow(Activity activity) {
        Bitmap bitmap = null;
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {

                View decorView = window.getDecorView();
                ViewGroup decorRoot = (ViewGroup) decorView.getRootView();

                if (recyclerViewClass != null) {
                    // 窗口变化时重新查找RecyclerView，并清除其绘制缓存
                    if (lastDecorView != decorView) {
                        LogUtil.D("android.support.v7.widget.RecyclerView class is loaded");
                        if (recyclerViews != null) {
                            recyclerViews.clear();
                        }
                        recyclerViews = viewFinder.findViews(decorRoot, RecyclerView.class);
                    }

                    if (recyclerViews != null && recyclerViews.size() > 0) {
                        LogUtil.D("find current all recycleView");
                        for (RecyclerView view : recyclerViews) {
                            view.destroyDrawingCache();
                            LogUtil.D("recycleView destroyDrawingCache");
                        }
                    } else {
                        LogUtil.D("no recycleView");
                    }
                }

                // Remembered for the next call's window-change check.
                lastDecorView = decorView;

                decorView.setActivated(false);
                bitmap = captureView(decorView);
            }
        }
        return bitmap;
    }

    private Bitmap captureDialog(Dialog dialog) {
        Bitmap bitmap = null;
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    bitmap = captureView(decorView);
                }
            }
        }
        return bitmap;
    }

    /**
     * Enables the view's drawing cache if it was off, copies the cache with Bitmap.createBitmap,
     * then restores the old setting; a failed or recycled cache gives null. Elapsed time is only
     * logged.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = null;
        if (view != null) {
            long time = System.currentTimeMillis();
            Boolean wasDrawingCacheEnabled = view.isDrawingCacheEnabled();
            if (!wasDrawingCacheEnabled) {
                view.setDrawingCacheEnabled(true);
            }
            Bitmap viewBitmap = null;
            try {
                viewBitmap = view.getDrawingCache();
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtil.E("Get Drawing Cache Exception: " + ex.getMessage());
            }
            if (viewBitmap == null || viewBitmap.isRecycled()) {
                LogUtil.E("failed getViewBitmap(" + view + ")");
            }
            if (viewBitmap != null && !viewBitmap.isRecycled()) {
                bitmap = Bitmap.createBitmap(viewBitmap);
            }
            if (!wasDrawingCacheEnabled) {
                view.setDrawingCacheEnabled(false);
            }
            LogUtil.D("time",
                    "screenshot take time :" + (System.currentTimeMillis() - time));
        }
        return bitmap;
    }
}
