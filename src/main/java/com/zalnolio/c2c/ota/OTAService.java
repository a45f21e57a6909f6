package com.zalnolio.c2c.ota;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.zalnolio.framework.download.DownloadInfo;
import com.zalnolio.framework.download.Downloader;

import java.io.File;

/**
 * Downloads the new APK that OTAManager offers ("download_url") and hands it to the installer;
 * installing is the device's.
 */
public class OTAService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent == null ? null : intent.getStringExtra("download_url");
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		DownloadInfo info = new DownloadInfo();
		info.url = url;
		info.fileName = "cchelper_update.apk";
		Downloader downloader = new Downloader(this, info);
		final int id = startId;
		downloader.setListener(new Downloader.DownloadListener() {
			@Override
			public void onSuccess(String path) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(FileProvider.getUriForFile(OTAService.this, getPackageName() + ".provider",
						new File(path)), "application/vnd.android.package-archive");
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(install);
				stopSelf(id);
			}

			@Override
			public void onFailed() {
				stopSelf(id);
			}
		});
		downloader.download();
		return START_NOT_STICKY;
	}
}
