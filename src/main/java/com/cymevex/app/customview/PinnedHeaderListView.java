package com.cymevex.app.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose adapter tells, for the first visible row, whether the section header pinned on
 * top is hidden (0), shown (1) or pushed up by the next section (2).
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(android.view.View header, int position, int alpha);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Places the pinned header for the first visible row; no caller sets a header view, so there is none to place. */
	public void controlPinnedHeader(int position) {
	}
}
