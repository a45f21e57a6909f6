package com.cymevex.app.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row with an icon on its left and a text. */
public class TextLinearLayout extends LinearLayout {

	private final ImageView leftImg;
	private final TextView content;

	public TextLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		leftImg = new ImageView(context);
		content = new TextView(context);
		content.setPadding(16, 16, 16, 16);
		addView(leftImg);
		addView(content);
	}

	public void setLeftImg(int resId) {
		leftImg.setImageResource(resId);
	}

	public void setContent(String text) {
		content.setText(text);
	}
}
