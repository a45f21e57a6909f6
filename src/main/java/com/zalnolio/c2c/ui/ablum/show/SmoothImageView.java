package com.zalnolio.c2c.ui.ablum.show;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The thumbnail a picture opens from: transformIn grows it from where it was on the list
 * (setOriginalInfo) to the full view, then tells the SmoothListener.
 */
public class SmoothImageView extends ImageView {

	public interface SmoothListener {
		void complete();
	}

	private SmoothListener listener;
	private int originalWidth;
	private int originalHeight;
	private int originalX;
	private int originalY;
	private int duration = 300;

	public SmoothImageView(Context context) {
		super(context);
	}

	public SmoothImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSmoothListener(SmoothListener listener) {
		this.listener = listener;
	}

	public void setOriginalInfo(int width, int height, int x, int y) {
		originalWidth = width;
		originalHeight = height;
		originalX = x;
		originalY = y;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void transformIn() {
		float startScale = originalWidth > 0 && getWidth() > 0 ? (float) originalWidth / getWidth() : 1f;
		setPivotX(0);
		setPivotY(0);
		setScaleX(startScale);
		setScaleY(originalHeight > 0 && getHeight() > 0 ? (float) originalHeight / getHeight() : 1f);
		setTranslationX(originalX);
		setTranslationY(originalY);
		animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(duration)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.complete();
						}
					}
				}).start();
	}
}
