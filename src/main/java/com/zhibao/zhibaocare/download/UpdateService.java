package com.zhibao.zhibaocare.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app ("url") to "app_name".apk with its progress in a
 * notification titled "notificeTitle"; when it is done, the notification opens the file for the
 * device to install.
 */
public class UpdateService extends Service {

	private static final String CHANNEL = "update";
	private static final int NOTIFICATION = 0x7f0a0001;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("url");
		final String title = intent.getStringExtra("notificeTitle");
		final File apk = new File(getExternalFilesDir("download"), intent.getStringExtra("app_name") + ".apk");
		final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_LOW));
		}
		final NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL)
				.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(title);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						int size = connection.getContentLength();
						InputStream in = connection.getInputStream();
						try {
							OutputStream out = new FileOutputStream(apk);
							try {
								byte[] buffer = new byte[8192];
								int done = 0;
								int count;
								while ((count = in.read(buffer)) != -1) {
									out.write(buffer, 0, count);
									done += count;
									manager.notify(NOTIFICATION, notification.setProgress(Math.max(size, done), done, size <= 0).build());
								}
							} finally {
								out.close();
							}
						} finally {
							in.close();
						}
					} finally {
						connection.disconnect();
					}
					Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(
							UpdateService.this, getPackageName() + ".provider", apk), "application/vnd.android.package-archive")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					manager.notify(NOTIFICATION, notification.setProgress(0, 0, false).setContentText("下载完成，点击安装")
							.setSmallIcon(android.R.drawable.stat_sys_download_done).setAutoCancel(true)
							.setContentIntent(PendingIntent.getActivity(UpdateService.this, 0, install,
									PendingIntent.FLAG_IMMUTABLE)).build());
				} catch (Exception e) {
					manager.notify(NOTIFICATION, notification.setProgress(0, 0, false).setContentText("下载失败").build());
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}
}
