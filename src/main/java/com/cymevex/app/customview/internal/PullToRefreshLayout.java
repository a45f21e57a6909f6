package com.cymevex.app.customview.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Holds a PullableScrollView: pulled down at its top it asks for a refresh, pulled up at its end
 * for more; each runs once until refreshFinish or loadmoreFinish.
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private static final int PULL_DISTANCE = 120;
	private OnRefreshListener listener;
	private boolean refreshing, loading;
	private float downY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** @param result 0 when the refresh succeeded */
	public void refreshFinish(int result) {
		refreshing = false;
	}

	/** @param result 0 when loading more succeeded */
	public void loadmoreFinish(int result) {
		loading = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && listener != null) {
			PullableScrollView pullable = findPullable();
			float pulled = ev.getY() - downY;
			if (pulled > PULL_DISTANCE && !refreshing && (pullable == null || pullable.canPullDown())) {
				refreshing = true;
				listener.onRefresh(this);
			} else if (-pulled > PULL_DISTANCE && !loading && (pullable == null || pullable.canPullUp())) {
				loading = true;
				listener.onLoadMore(this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private PullableScrollView findPullable() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof PullableScrollView) {
				return (PullableScrollView) child;
			}
		}
		return null;
	}
}
