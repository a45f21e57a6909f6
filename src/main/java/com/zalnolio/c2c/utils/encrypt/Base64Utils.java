/*
 * Wraps android.util.Base64 to convert between strings or byte arrays and Base64 text. The String
 * overloads treat null or empty input as an empty string, while the byte-array overloads return
 * null for null or empty input.
 */
package com.zalnolio.c2c.utils.encrypt;

import android.text.TextUtils;
import android.util.Base64;

public class Base64Utils {

	public static String Base64EncodeToString(String str) {

		String encodeStr = "";
		if (TextUtils.isEmpty(str)) {
			str = encodeStr;
		}

		// getBytes uses the platform default charset, and Base64DecodeToString rebuilds text with
		// that same default, so the two round-trip.
		byte[] input = str.getBytes();

		// With DEFAULT the output is wrapped into lines and ends with a newline.
		encodeStr = Base64.encodeToString(input, Base64.DEFAULT);

		return encodeStr;
	}

	/**
	 * flag takes android.util.Base64 flag bits such as NO_WRAP or URL_SAFE.
	 */
	public static String Base64EncodeToString(String str, int flag) {

		String encodeStr = "";
		if (TextUtils.isEmpty(str)) {
			str = encodeStr;
		}

		byte[] input = str.getBytes();

		encodeStr = Base64.encodeToString(input, flag);

		return encodeStr;
	}

	public static String Base64DecodeToString(String data) {
		String decode = "";
		if (TextUtils.isEmpty(data)) {
			data = decode;
		}
		// Malformed Base64 input makes Base64.decode throw IllegalArgumentException.
		decode = new String(Base64.decode(data, Base64.DEFAULT));

		return decode;
	}

	public static byte[] Base64DecodeToByte(String data) {
		byte[] decode;
		if (TextUtils.isEmpty(data)) {
			data = "";
		}
		decode = Base64.decode(data, Base64.DEFAULT);

		return decode;
	}

	public static String Base64EncodeToString(byte[] input) {
		String encodeStr = null;
		if (input != null && input.length != 0) {

			encodeStr = Base64.encodeToString(input, Base64.DEFAULT);
		}
		return encodeStr;
	}

	public static String Base64EncodeToString(byte[] input, int flag) {
		String encodeStr = null;
		if (input != null && input.length != 0) {
			encodeStr = Base64.encodeToString(input, flag);
		}
		return encodeStr;
	}

}
