package com.cymevex.app.customview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that refreshes when pulled down from its top: a header line (the last update time)
 * above the refreshable view; a pull tells the OnRefreshListener once until
 * onPullDownRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DISTANCE = 120;
	private final TextView header;
	private final T refreshableView;
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	private float downY = -1;

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		addView(header);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context);

	/** Whether the view shows its top, so that a pull down refreshes. */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		header.setText(label);
	}

	public void onPullDownRefreshComplete() {
		refreshing = false;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// Keep seeing the child's events here (interception never takes them); pass the request upward.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = isReadyForPullDown() ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && !refreshing && listener != null) {
				refreshing = true;
				listener.onPullDownToRefresh(this);
			}
			downY = -1;
		}
		return false;
	}
}
