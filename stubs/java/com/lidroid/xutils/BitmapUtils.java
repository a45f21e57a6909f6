// Stand-in for xUtils' BitmapUtils (xUtils is served by no registry here): loads an image from
// its URL on a background thread, keeps it in a memory cache and shows it in its ImageView or
// hands it to the callback on the main thread; no URL fails at once.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Handler main = new Handler(Looper.getMainLooper());
    private int loadingImage;
    private int failedImage;
    private boolean paused;

    public BitmapUtils(Context context) {
    }

    public BitmapUtils(Context context, String diskCachePath, float memoryCachePercent, int diskCacheSize) {
    }

    public void configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
    }

    public void configDefaultLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void configDefaultLoadFailedImage(int resId) {
        failedImage = resId;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void clearCache() {
        cache.evictAll();
    }

    public void clearCache(String uri) {
        if (uri != null) {
            cache.remove(uri);
        }
    }

    public <T extends ImageView> void display(T container, String uri) {
        display(container, uri, new BitmapLoadCallBack<T>() {
            @Override
            public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                container.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(T container, String uri, android.graphics.drawable.Drawable drawable) {
                if (failedImage != 0) {
                    container.setImageResource(failedImage);
                }
            }
        });
    }

    public <T extends ImageView> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (uri == null || uri.isEmpty()) {
            callBack.onLoadFailed(container, uri, container.getDrawable());
            return;
        }
        Bitmap cached = cache.get(uri);
        if (cached != null) {
            callBack.onLoadCompleted(container, uri, cached, new BitmapDisplayConfig(), BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        if (loadingImage != 0) {
            container.setImageResource(loadingImage);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(uri).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap loaded = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded == null) {
                            callBack.onLoadFailed(container, uri, container.getDrawable());
                        } else {
                            cache.put(uri, loaded);
                            callBack.onLoadCompleted(container, uri, loaded, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
                        }
                    }
                });
            }
        }).start();
    }
}
