package com.cymevex.app.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A titled input row: the title on the left, the field filling the rest. */
public class EditLinearLayout extends LinearLayout {

	private final TextView title;
	private final EditText input;

	public EditLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		title = new TextView(context);
		input = new EditText(context);
		addView(title);
		addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public EditText getInputView() {
		return input;
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setInputType(int type) {
		input.setInputType(type);
	}
}
