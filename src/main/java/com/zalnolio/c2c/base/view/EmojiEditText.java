package com.zalnolio.c2c.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Takes text with emoji (the system font draws them).
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context) {
		super(context);
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getEmojiText() {
		return getText().toString();
	}
}
