/*
 * Places a view in its own floating system window and lets the user drag it around the screen or
 * tap it. setFloatView must come first: it builds the window parameters, attaches the touch
 * listener and adds the view through the WindowManager, and removeFloatView detaches it again. The
 * touch listener shares isMove, wmParams and mFloatLayout with the helper. A gesture becomes a
 * drag only once the finger leaves the touch slop, after which each move repositions the window. A
 * gesture that never crosses the slop is reported as a click on release.
 */
package com.zalnolio.c2c.ui.desktop;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class FloatViewHelper {
	private static final String TAG = "FloatWindowTest";

	private View mFloatLayout;
	private WindowManager.LayoutParams wmParams;

	private WindowManager mWindowManager;

	private int mTouchSlop;

	private boolean isMove = false;
	private OnFloatViewClickLisenter clickl;
	private OnFloatViewMoveLisenter movel;

	/**
	 * TYPE_PHONE draws above application windows, and FLAG_NOT_FOCUSABLE keeps key input going to
	 * the window below. With LEFT|TOP gravity, x and y are pixel offsets from the top left corner.
	 */
	private void initView(Context context) {
		wmParams = new WindowManager.LayoutParams();

		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		final ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
	}
	
	public void setFloatView(Context context, View view){
		if (view != null){
			this.mFloatLayout = view;
			initView(context);
			
			Log.d("song", "setFloatView");
			view.setOnTouchListener(listener);
			mWindowManager.addView(mFloatLayout, wmParams);
		}
	}

	/**
	 * The view is inflated without a parent, so the window parameters supplied when it is added
	 * decide its size.
	 */
	public void setFloatView(Activity context, int layoutId){
		View view = context.getLayoutInflater().inflate(layoutId, null);
		this.setFloatView(context, view);
	}
	
	public void removeFloatView(){
		Log.d("remote", "removeFloatView");
		if(mFloatLayout != null){
			mWindowManager.removeView(mFloatLayout);
			mFloatLayout = null;
		}
	}

	public interface OnFloatViewClickLisenter{
		void onLongClick(View v);
		void onClick(View v);
	}
	
	public interface OnFloatViewMoveLisenter{
		void beforeMove(View v);
		
		void onMove(View v, int x, int y);
		
		/**
		 * 移动停止之后的回调
		 * @param v
		 */
		void afterMove(View v);
	}
	
	public void setOnFloatViewClickLisenter(OnFloatViewClickLisenter l){
		this.clickl = l;
	}
	
	public void setOnFloatViewMoveLisenter(OnFloatViewMoveLisenter l){
		this.movel = l;
	}
	
	View.OnTouchListener listener = new View.OnTouchListener() {

		private float mDownX;
		private float mDownY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isMove = false;
				mDownX = event.getX();
				mDownY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int moveX = (int) event.getRawX();
				int moveY = (int) event.getRawY();

				// Distances are measured in view coordinates from the down point. With a slop of
				// 16 pixels, a drift of 10 can still end as a tap, while 20 starts a drag.
				int xDiff = (int) Math.abs(event.getX() - mDownX);
				int yDiff = (int) Math.abs(event.getY() - mDownY);
				
				if (isMove){
					if (movel != null){
						movel.onMove(v, moveX, moveY);
					}
					// Centers the window under the finger: a raw x of 300 with a view 100 wide
					// gives x 250. The event that first crosses the slop only starts the drag and
					// does not move the window.
					wmParams.x = moveX - (mFloatLayout.getWidth()/2);
					wmParams.y = moveY - (mFloatLayout.getHeight()/2);
					mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				} else {
					if (xDiff > mTouchSlop || yDiff > mTouchSlop) {
						isMove = true;
						if (movel != null){
							movel.beforeMove(v);
						}
					}
				}

				break;
			case MotionEvent.ACTION_UP:
				if (isMove){
					isMove = false;
					if (movel != null){
						movel.afterMove(v);
					}
				} else {
					if (clickl != null){
						clickl.onClick(v);
					}
				}
				break;
			}
			return false;
		}
	};
}
