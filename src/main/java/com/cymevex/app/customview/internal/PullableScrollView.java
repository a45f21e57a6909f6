package com.cymevex.app.customview.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A scroll view inside a PullToRefreshLayout, which asks it whether it is at its top or end. */
public class PullableScrollView extends ScrollView {

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	boolean canPullDown() {
		return getScrollY() == 0;
	}

	boolean canPullUp() {
		return getChildCount() == 0 || getScrollY() + getHeight() >= getChildAt(0).getHeight();
	}
}
