/*
 * Implements Screenshot by building a ScreenshotProvider, which resolves and runs a capture path,
 * and handing it with a pixel listener to a FrameCapturer. Pixel frames and shot-type changes both
 * end in the same Screenshot.Callback. setSize starts capture through the FrameCapturer, while
 * pause, resume, stop and getFrameCount delegate to it. release stops capture, releases the
 * capturer and then the provider, and nulls all three references, so later calls do nothing and
 * getFrameCount returns 0.
 */
package com.zalnolio.framework.graphic.screenshot;

import android.content.Context;

import com.zalnolio.framework.graphic.base.PrefixedLogger;

public class GraphicScreenshot extends PrefixedLogger implements Screenshot {

    private FrameCapturer dispatcher;
    private ScreenshotProvider provider;
    private Screenshot.Callback callback;

    /**
     * Checks callback for null because release clears it.
     */
    private FrameCapturer.FrameListener pixelListener = new FrameCapturer.FrameListener() {

        public void onFrame(int[] pixels) {
            if (callback != null) {
                callback.onPixels(pixels);
            }
        }
    };

    public GraphicScreenshot(Context context, int shotType, Screenshot.Callback capturer) {
        // Assigned before the provider is built, because the provider can report its shot type
        // from inside its own constructor.
        this.callback = capturer;
        provider = new ScreenshotProvider(context, shotType, new ScreenshotProvider.ShotTypeListener() {

            @Override
            public void onShotTypeChanged(ShotType newType) {
                if (callback != null) {
                    callback.onShotType(newType);
                }
            }
        });
        dispatcher = new FrameCapturer(provider, pixelListener);
    }

    @Override
    public String getTag() {
        return "[Graphic]";
    }

    @Override
    public void setSize(int width, int height) {
        // Setting the size is what starts capture, through start(width, height).
        if (dispatcher != null) {
            dispatcher.start(width, height);
        }
    }

    @Override
    public void pause() {
        if (dispatcher != null) {
            dispatcher.pause();
        }
    }

    @Override
    public void resume() {
        if (dispatcher != null) {
            dispatcher.resume();
        }
    }

    @Override
    public void stop() {
        if (dispatcher != null) {
            dispatcher.stop();
        }
    }

    @Override
    public void release() {
        stop();

        if (dispatcher != null) {
            dispatcher.release();
            dispatcher = null;
        }

        if (provider != null) {
            provider.release();
            provider = null;
        }

        callback = null;
    }

    @Override
    public int getFrameCount() {
        return dispatcher!=null?dispatcher.getFrameCount():0;
    }

}
