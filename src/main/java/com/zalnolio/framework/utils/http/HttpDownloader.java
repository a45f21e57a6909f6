package com.zalnolio.framework.utils.http;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads one URL into a file on a worker thread.
 */
public class HttpDownloader {

	public interface DownloadListener {
		void onFailure(String msg);

		void onSuccess(String path);
	}

	private final String url;
	private final String path;
	private final DownloadListener listener;
	private volatile boolean cancelled;

	public HttpDownloader(String url, String path, DownloadListener listener) {
		this.url = url;
		this.path = path;
		this.listener = listener;
	}

	public void send() {
		AsyncHttpURLConnectionExtend.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = HttpConnector.openConnection(url);
					try {
						int code = connection.getResponseCode();
						if (code != HttpURLConnection.HTTP_OK) {
							throw new Exception("Non-200 response: " + code);
						}
						byte[] data = HttpConnection.readAll(connection.getInputStream());
						FileOutputStream out = new FileOutputStream(path);
						try {
							out.write(data);
						} finally {
							out.close();
						}
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					if (!cancelled) {
						listener.onFailure(e.toString());
					}
					return;
				}
				if (!cancelled) {
					listener.onSuccess(path);
				}
			}
		});
	}

	public void cancel() {
		cancelled = true;
	}
}
