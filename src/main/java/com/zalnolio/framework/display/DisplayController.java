/*
 * Binds a VideoView's surface and sizes that view to a scaled desktop frame. The surface callbacks
 * record the display size after a 400 ms delay and report it to the DisplayListener. updateScale
 * uses that size and ScaleManager to compute a scale, then posts the new view size to the main
 * looper. A scale requested before the size is known is kept as pending and applied once the
 * delayed size arrives. release posts a layout reset and clears the size and scale state.
 */
package com.zalnolio.framework.display;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.zalnolio.framework.utils.LogUtil;

public class DisplayController {

	private VideoView displayView;

	private SurfaceHolder surfaceHolder;

	private DisplayListener listener;

	private int displayWidth;
	private int displayHeight;
	private boolean sizeReady = false;
	private boolean surfaceReady;

	/**
	 * Bound to the main looper, so layout changes happen on the UI thread: what 0 resizes the view
	 * from the width and height floats in the bundle, and what 1 resets the view and drops it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle data = msg.getData();
				float width = data.getFloat("width");
				float height = data.getFloat("height");
				resizeView(width, height);
				break;
			case 1:
				if(displayView != null){
					displayView.release();
					displayView = null;
				}
				break;

			default:
				break;
			}
		}
	};

	public void resizeView(float width, float height) {
		if (displayView != null) {
			ViewGroup.LayoutParams params = displayView.getLayoutParams();
			// Scaled sizes are floats, so they are rounded to whole pixels; e.g. 1439.6 becomes
			// 1440.
			params.width = Math.round(width);
			params.height = Math.round(height);
			displayView.setLayoutParams(params);
		}
	}

	public DisplayController(VideoView view, DisplayListener _listener) {
		Logd(" new" + view);
		listener = _listener;
		bindView(view);
	}

	private void Logd(String cont) {
		LogUtil.D("[CameraDisplay ]" + cont);
	}

	private boolean pendingScale = false;
	private int pendingDesktopW;
	private int pendingDesktopH;
	private int scaledDesktopW;
	private int scaledDesktopH;
	private ScaleManager.ScalePoint scalePoint;

	private void bindView(VideoView ssurfaceView) {

		displayView = ssurfaceView;
		surfaceHolder = ssurfaceView.getHolder();
		surfaceHolder.addCallback(new SurfaceCallback());
		surfaceHolder.setKeepScreenOn(true);
		
	}

	private class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Logd("surfaceCreated");
			surfaceReady = true;
		}

		@Override
		public void surfaceChanged(final SurfaceHolder holder, int format,
				final int width, final int height) {
			Logd("surfaceChanged: width=" + width + " ,height=" + height + "/" + sizeReady);
			// Only the first change after binding or release takes the delayed path; later changes
			// just notify the listener.
			if(sizeReady) {
				if(listener != null) {
					listener.onSurfaceChanged(holder);
				}
				return;
			}
			// Waits 400 ms before trusting the size; each change that arrives before the first run
			// fires schedules another run, and each run reports its own size.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					sizeReady = true;
					displayWidth = width;
					displayHeight = height;
					// A scale requested while the display size was still zero is applied here,
					// before the listener hears the size.
					if (pendingScale) {
						pendingScale = false;
						updateScale(pendingDesktopW, pendingDesktopH);
					}
					if (listener != null) {
						Logd("mDisplayWidth=" + displayWidth + ",mDisplayHeight=" + displayHeight);
						listener.onSizeReady(displayWidth, displayHeight, holder);
					}
				}
			}, 400);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (listener != null) {
				listener.onSurfaceDestroyed();
			}
		}
	}

	public void updateScale(int desktopW, int desktopH) {
		if (displayView != null && displayView.getDisplayMode() == VideoView.MODE_FIT) {
			Logd("DisplayMode is fit.");
			return;
		}
		// Skips recomputing when this desktop size was already scaled; release clears scalePoint,
		// so the next call computes again.
		if (scalePoint != null && scaledDesktopW == desktopW
				&& scaledDesktopH == desktopH) {
			Logd("scaled return ==" + scalePoint);
			return;
		}
		if (displayWidth == 0 || displayHeight == 0) {
			// the display size is not known yet; scale once the surface reports it
			pendingScale = true;
			pendingDesktopW = desktopW;
			pendingDesktopH = desktopH;
			return;
		}
		ScaleManager.getInstance().computeScale(displayWidth, displayHeight, desktopW, desktopH);
		scalePoint = ScaleManager.getInstance().getScalePoint();
		scaledDesktopW = desktopW;
		scaledDesktopH = desktopH;
		Logd("scaled ==" + scalePoint);
		Message msg = mHandler.obtainMessage(0);
		Bundle data = new Bundle();
		data.putFloat("width", scalePoint.scaleW);
		data.putFloat("height", scalePoint.scaleH);
		msg.setData(data);
		msg.sendToTarget();
	}

	public interface DisplayListener {
		public void onSizeReady(int w, int h, SurfaceHolder holder);
		public void onSurfaceChanged(SurfaceHolder holder);
		public void onSurfaceDestroyed();
	}

	public void release() {
		Message message = mHandler.obtainMessage(1);
		message.sendToTarget();
		
		surfaceHolder = null;
		sizeReady = false;
		surfaceReady = false;
		displayWidth = 0;
		displayHeight = 0;
		ScaleManager.getInstance().release();
		scalePoint = null;
	}
}
