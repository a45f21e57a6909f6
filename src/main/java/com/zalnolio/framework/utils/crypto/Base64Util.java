/*
 * Base64-encodes the default-charset bytes of a string with android.util.Base64 and passes the
 * caller's flags through unchanged.
 */
package com.zalnolio.framework.utils.crypto;

import android.text.TextUtils;
import android.util.Base64;

/**
 * Base64编码得到字符串转换工具类。
 */
public class Base64Util {

	/**
	 * Base64编码，空内容按空字符串处理
	 */
	public static String encodeBase64(String content, int flag) {
		// A null content is replaced with "" so that getBytes does not throw.
		content = TextUtils.isEmpty(content) ? "" : content;
		return Base64.encodeToString(content.getBytes(), flag);
	}

}
