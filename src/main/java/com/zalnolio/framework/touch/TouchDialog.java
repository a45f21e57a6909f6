/*
 * Shows a full-screen, hardware-accelerated system-overlay dialog whose only content is a
 * TouchView that fills it. Callers pass MotionEvents to dispatchTouch, which forwards them to the
 * view's handleTouch.
 */
package com.zalnolio.framework.touch;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zalnolio.framework.utils.ResourceFinder;

public class TouchDialog extends Dialog {

    public TouchView touchView;
	
    public TouchDialog(Context context) {
        // The theme is looked up by name at runtime through ResourceFinder.
        super(context, ResourceFinder.getInstance(context).getStyleId("cc_touch_window_theme"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Overlay windows of this type never receive touch events themselves, so input reaches the
        // view only through dispatchTouch.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        touchView = new TouchView(context);
        touchView.setLayoutParams(linearParams);
        setContentView(touchView);
    }
    
    public boolean dispatchTouch(MotionEvent me) {
        // touchView is a public, writable field, so a null value is reported as an unhandled
        // event.
        if(touchView == null){
            return false;
        }
        return touchView.handleTouch(me);
    }
}
