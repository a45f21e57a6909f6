package com.cymevex.app.adapter;

import android.widget.BaseAdapter;

/**
 * Adapter for a HistogramView: each item is one column, whose bar height is scaled against
 * maxViewHeight, the height that the view gives its columns.
 */
public abstract class HistogramBaseAdapter extends BaseAdapter {

	protected int maxViewHeight;

	public void setMaxViewHeight(int maxViewHeight) {
		this.maxViewHeight = maxViewHeight;
	}
}
