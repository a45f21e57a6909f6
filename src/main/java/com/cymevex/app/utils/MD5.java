package com.cymevex.app.utils;

import org.apache.commons.codec.digest.DigestUtils;

/** The MD5 digest of a text in hex, as the upload's token carries its field values. */
public class MD5 {

	public static String GetMD5Code(String text) {
		return DigestUtils.md5Hex(text);
	}
}
