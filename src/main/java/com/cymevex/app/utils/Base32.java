package com.cymevex.app.utils;

/** Base32 (RFC 4648) text of bytes, as the upload's auth field carries its field names. */
public class Base32 {

	public static String encode(byte[] data) {
		return new org.apache.commons.codec.binary.Base32().encodeAsString(data);
	}
}
