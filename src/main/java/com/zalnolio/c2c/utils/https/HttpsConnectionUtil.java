/*
 * Builds one HttpConnection from the given method, URL, message and callback, marks its body UTF-8
 * form-urlencoded, and sends it.
 */
package com.zalnolio.c2c.utils.https;

import com.zalnolio.framework.utils.http.HttpConnection;

public class HttpsConnectionUtil {
	public static void connect(HttpConnection.Method method, String url,
							   String message, HttpConnection.Callback httpEvent) {
		HttpConnection conn =
			new HttpConnection(method, url,
									   message, httpEvent);
		conn.setContentType("application/x-www-form-urlencoded; charset=utf-8");
		conn.send();
	}
}
