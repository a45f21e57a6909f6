package com.zalnolio.framework.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * One asynchronous HTTP request with a text body; the answer reaches the callback on a worker
 * thread. stop() drops the answer of a request still running.
 */
public class HttpConnection {

	public enum Method {
		GET, POST
	}

	public interface Callback {
		void onHttpError(String errorMessage);

		void onHttpComplete(String response);
	}

	private final Method method;
	private final String url;
	private final String message;
	private final Callback callback;
	private String contentType = "text/plain; charset=utf-8";
	private volatile boolean stopped;

	public HttpConnection(Method method, String url, String message, Callback callback) {
		this.method = method;
		this.url = url;
		this.message = message;
		this.callback = callback;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void send() {
		AsyncHttpURLConnectionExtend.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				String response;
				try {
					response = request();
				} catch (Exception e) {
					if (!stopped) {
						callback.onHttpError(e.toString());
					}
					return;
				}
				if (!stopped) {
					callback.onHttpComplete(response);
				}
			}
		});
	}

	public void stop() {
		stopped = true;
	}

	private String request() throws Exception {
		HttpURLConnection connection = HttpConnector.openConnection(url);
		try {
			connection.setRequestMethod(method.name());
			connection.setConnectTimeout(60 * 1000);
			connection.setReadTimeout(60 * 1000);
			connection.setRequestProperty("Content-Type", contentType);
			if (method == Method.POST && message != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(message.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("Non-200 response: " + code);
			}
			return new String(readAll(connection.getInputStream()), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
