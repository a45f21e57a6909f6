package com.zalnolio.framework.screen.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the latest picture of a remote screen or camera, scaled to fit.
 */
public class PreviewSurface extends ImageView {

    public PreviewSurface(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public PreviewSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public PreviewSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Shows a frame; it may come from any thread. */
    public void showFrame(final Bitmap frame) {
        post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(frame);
            }
        });
    }
}
