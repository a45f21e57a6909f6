package com.zalnolio.a2a.sdk.base;

import android.content.Context;
import android.util.AttributeSet;

import com.zalnolio.framework.screen.surface.PreviewSurface;

/**
 * Shows a camera picture of a camera session.
 */
public class CameraView extends PreviewSurface {

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
