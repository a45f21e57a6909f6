package com.zalnolio.framework.utils.http;

/**
 * Fetches the signal server's TLS keystore from host + path into a file.
 */
public class CertDownloader {

	public interface CertDownloadCallback {
		void onFailed();

		void onDownloaded(String path);
	}

	private final HttpDownloader.DownloadListener relay = new HttpDownloader.DownloadListener() {
		@Override
		public void onFailure(String msg) {
			callback.onFailed();
		}

		@Override
		public void onSuccess(String path) {
			callback.onDownloaded(path);
		}
	};
	private final HttpDownloader downloader;
	private CertDownloadCallback callback;

	public CertDownloader(String host, String filePath, String path) {
		String base = host.startsWith("http") ? host : "https://" + host;
		downloader = new HttpDownloader(base + path, filePath, relay);
	}

	public void download(CertDownloadCallback callback) {
		this.callback = callback;
		downloader.send();
	}

	public void cancel() {
		downloader.cancel();
	}
}
