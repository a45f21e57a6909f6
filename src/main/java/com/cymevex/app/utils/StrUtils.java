package com.cymevex.app.utils;

import java.util.regex.Pattern;

/**
 * Text helpers.
 */
public class StrUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isTextEmpty(String text) {
		return text == null || text.trim().length() == 0 || "null".equals(text);
	}

	/** The text, or "" for null. */
	public static String getString(String text) {
		return text == null ? "" : text;
	}

	public static String repaleStr(String text, String target, String replacement) {
		return text == null ? "" : text.replace(target, replacement);
	}

	/** A mainland mobile number: 11 digits starting 13 to 19. */
	public static boolean isMobile(String text) {
		return text != null && MOBILE.matcher(text).matches();
	}
}
