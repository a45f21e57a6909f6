package com.cymevex.app.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cymevex.app.adapter.HistogramBaseAdapter;

/**
 * A row of histogram columns taken from a HistogramBaseAdapter, scrolled sideways; the columns
 * are laid out again, on the view's thread, whenever the adapter's data changes or the view is resized.
 */
public class HistogramView extends HorizontalScrollView {

	private final LinearLayout columns;
	private HistogramBaseAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			post(new Runnable() {
				public void run() {
					layoutColumns();
				}
			});
		}
	};

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		columns = new LinearLayout(context);
		columns.setOrientation(LinearLayout.HORIZONTAL);
		addView(columns, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(HistogramBaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		layoutColumns();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h != oldh) {
			post(new Runnable() {
				public void run() {
					layoutColumns();
				}
			});
		}
	}

	private void layoutColumns() {
		columns.removeAllViews();
		if (adapter == null) {
			return;
		}
		adapter.setMaxViewHeight(getHeight());
		for (int i = 0; i < adapter.getCount(); i++) {
			columns.addView(adapter.getView(i, null, columns));
		}
	}
}
