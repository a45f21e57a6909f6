package com.zalnolio.c2c.utils.https;

public class HttpsConnectionUtil {
	public static void connect(AsyncHttpURLConnection.Method method, String url,
							   String message, AsyncHttpURLConnection.AsyncHttpEvents httpEvent) {
		AsyncHttpURLConnection conn =
			new AsyncHttpURLConnection(method, url,
									   message, httpEvent);
		// Every request made here sends this form-urlencoded UTF-8 content type, whatever the
		// method.
		conn.setContentType("application/x-www-form-urlencoded; charset=utf-8");
		conn.send();
	}
}
