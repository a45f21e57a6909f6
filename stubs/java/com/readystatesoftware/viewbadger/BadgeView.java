package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Replacement for the BadgeView library (not served): a small red badge shown over a view.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setBackgroundColor(Color.RED);
		setTextColor(Color.WHITE);
		setVisibility(GONE);
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		setPadding(horizontal, vertical, horizontal, vertical);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
