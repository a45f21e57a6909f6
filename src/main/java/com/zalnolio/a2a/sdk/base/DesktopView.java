/*
 * Adds no behavior to PreviewSurface; each constructor passes its arguments to the matching
 * superclass constructor, and Android layout inflation calls the two-argument form.
 */
package com.zalnolio.a2a.sdk.base;

import android.content.Context;
import android.util.AttributeSet;

import com.zalnolio.framework.screen.surface.PreviewSurface;

public class DesktopView extends PreviewSurface {

    public DesktopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DesktopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DesktopView(Context context) {
        super(context);
    }

}
