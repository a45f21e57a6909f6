package com.zalnolio.c2c.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnolio.c2c.R;

/**
 * The c2c screens' title bar: a back area on the left, the title (with an optional image beside
 * it) in the middle and a text action on the right, which a layout may give as rightText.
 */
public class TitleBar extends FrameLayout {

	private final TextView left;
	private final TextView title;
	private final TextView right;

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(33, 150, 243));
		left = addText("<", Gravity.START | Gravity.CENTER_VERTICAL);
		title = addText("", Gravity.CENTER);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
		right = addText(a.getString(R.styleable.TitleBar_rightText), Gravity.END | Gravity.CENTER_VERTICAL);
		a.recycle();
	}

	private TextView addText(String text, int gravity) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		view.setPadding(pad, pad, pad, pad);
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
		return view;
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setTitleImageResource(int resId) {
		title.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
	}

	public void setRightText(String text) {
		right.setText(text);
	}

	public void setLeftLayoutClickListener(View.OnClickListener listener) {
		left.setOnClickListener(listener);
	}

	public void setCenterLayoutClickListener(View.OnClickListener listener) {
		title.setOnClickListener(listener);
	}

	public void setRightLayoutClickListener(View.OnClickListener listener) {
		right.setOnClickListener(listener);
	}
}
