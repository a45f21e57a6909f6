/*
 * A FrameLayout that creates and holds one SurfaceView, centred and filling it. It exposes that
 * surface's holder and stores a display mode that DisplayController reads to decide whether to
 * scale.
 */
package com.zalnolio.framework.display;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class VideoView extends FrameLayout {

	/**
	 * Starts in MODE_FIT, in which DisplayController.updateScale does nothing; only setDisplayMode
	 * changes it, and both accessors are protected, so only this package or subclasses reach them.
	 */
	private int displayMode = MODE_FIT;
	public static final int MODE_FIT 		= 0;
	public static final int MODE_ADAPTIVE 	= 1;

	private SurfaceView surfaceView;

	public VideoView(Context context) {
		super(context);
		initSurfaceView();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSurfaceView();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSurfaceView();
	}

	private void initSurfaceView() {
		surfaceView = new SurfaceView(getContext());
		LayoutParams params = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		surfaceView.setLayoutParams(params);
		addView(surfaceView);
	}

	public SurfaceHolder getHolder(){
		return (surfaceView != null) ? surfaceView.getHolder() : null;
	}

	protected void setDisplayMode(int dispMode){
		this.displayMode = dispMode;
	}

	protected int getDisplayMode(){
		return this.displayMode;
	}

	/**
	 * Puts the inner surface back to fill-parent and centred; this changes the SurfaceView's
	 * layout, not this view's.
	 */
	protected void release(){
		if(surfaceView != null){
			LayoutParams params = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			surfaceView.setLayoutParams(params);
		}
	}
	
}
