/*
 * Fetches one file into the app's files directory, skipping the network when a file already there
 * has the expected MD5. The constructor hashes any existing copy. download then either reports
 * that copy at once or runs an HttpDownloader and checks the new file's MD5. Each outcome goes
 * through a TimerMessageHandler, as message 0 with a path or message 1, which calls the listener.
 */
package com.zalnolio.framework.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.zalnolio.framework.timer.TimerMessageHandler;
import com.zalnolio.framework.utils.LogUtil;
import com.zalnolio.framework.utils.crypto.FileUtil2;
import com.zalnolio.framework.utils.http.HttpDownloader;

import java.io.File;

public class Downloader {

	private DownloadInfo info;
	private DownloadListener listener;
	private String filePath;
	private String localMd5 = "";
	
	public Downloader(Context context, DownloadInfo info) {
		this.info = info;
		File file = new File(context.getFilesDir(), info.fileName);
		if (file.exists()) {
			localMd5 = FileUtil2.md5File(file);
			// An empty string stands for no usable local hash, so download never treats it as a
			// match.
			if (localMd5 == null) localMd5 = "";
		}
		this.filePath = file.getAbsolutePath();
	}
	
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	
	private void sendMessage(int what, Bundle bundle) {
		Message message = handler.obtainMessage(what);
		if (bundle != null) {
			message.setData(bundle);
		}
		handler.deliver(message);
	}
	
	public void download() {
		LogUtil.D("download ssl locMd5 " + localMd5 + "/ " + info.md5);
		// Reuse requires a non-empty local hash that equals the expected one as an exact string.
		if (localMd5.length() > 0 && localMd5.equals(info.md5)) { //the same file
			Bundle bundle = new Bundle();
			bundle.putString("path", filePath);
			sendMessage(0, bundle);
		} else {
			new HttpDownloader(info.url , filePath, new HttpDownloader.DownloadListener() {
				
				@Override
				public void onFailure(String msg) {
					LogUtil.E("download ssl failed " + msg);
					sendMessage(1, null);
				}
				
				@Override
				public void onSuccess(String path) {
					LogUtil.D("download ssl success " + path);
					// A null or empty expected MD5 skips the check, so any downloaded file is
					// accepted.
					if (info.md5 != null && info.md5.length() > 0) {
						File downloaded = new File(path);
						String downloadedMd5 = FileUtil2.md5File(downloaded);
						if (downloadedMd5 == null || !downloadedMd5.equalsIgnoreCase(info.md5)) {
							LogUtil.E("download ssl md5 mismatch " + downloadedMd5 + "/ " + info.md5);
							// A file that fails the check is deleted, so a later constructor call
							// does not hash it as a local copy.
							downloaded.delete();
							sendMessage(1, null);
							return;
						}
					}
					Bundle bundle = new Bundle();
					bundle.putString("path", path);
					sendMessage(0, bundle);
				}
			}).send();
		}
	}
	
	private TimerMessageHandler handler = new TimerMessageHandler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				String path = bundle.getString("path");
				if (listener != null) {
					listener.onSuccess(path);
				}
				break;

			case 1:
				if (listener != null) {
					listener.onFailed();
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	public interface DownloadListener {
		public void onSuccess(String path);
		public void onFailed();
	} 
}
