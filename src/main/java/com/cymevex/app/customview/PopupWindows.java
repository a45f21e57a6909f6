package com.cymevex.app.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/** A popup window over a content view: subclasses set the view, size it in preShow and show mWindow. */
public class PopupWindows {

	protected Context mContext;
	protected PopupWindow mWindow;
	protected View mRootView;

	public PopupWindows(Context context) {
		mContext = context;
		mWindow = new PopupWindow(context);
	}

	public void setContentView(View root) {
		mRootView = root;
		mWindow.setContentView(root);
	}

	/** Sizes the window; a touch outside it closes it. */
	protected void preShow(int width, int height) {
		mWindow.setWidth(width);
		mWindow.setHeight(height);
		mWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		mWindow.setOutsideTouchable(true);
		mWindow.setFocusable(true);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
