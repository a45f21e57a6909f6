package com.landenia.side.filter;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

import com.jimi.child.R;

/** Keeps names free of emoji and special characters: letters, digits, Chinese and spaces pass. */
public class EmojiFilter {

	private static final String SPECIAL = "[^a-zA-Z0-9\\u4E00-\\u9FA5 ]";

	/** The text without its special characters. */
	public static String stringFilter(String str) {
		return str.replaceAll(SPECIAL, "");
	}

	/** Drops special characters typed into the field, and says so. */
	public static void setEditTextNoSpecialText(final Context context, EditText editText) {
		editText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String typed = source.subSequence(start, end).toString();
				String kept = stringFilter(typed);
				if (kept.equals(typed)) {
					return null;
				}
				Toast.makeText(context, R.string.not_special_char, Toast.LENGTH_SHORT).show();
				return kept;
			}
		} });
	}
}
