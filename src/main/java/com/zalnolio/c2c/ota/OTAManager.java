/*
 * Checks a remote endpoint for a newer app version and drives the user through the upgrade.
 * initAutoUpdateVersion sends the package name and installed version, then parses the reply into
 * UpdataInfo. The HTTP callbacks never touch the UI; they post messages to one Handler. That
 * Handler either shows the upgrade dialog or tells the registered OTACallback that there is no
 * update, or that an update was started or declined. The singleton's mContext and callback are
 * shared by every step and must be set by initAutoUpdateVersion first.
 */
package com.zalnolio.c2c.ota;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalnolio.framework.utils.http.AsyncHttpURLConnectionExtend;
import com.zalnolio.framework.utils.http.HttpUtils;

public class OTAManager {
	private static final String URL = "http://updates.example/cchelper/ota/findNewVersion?";
	private static OTAManager mInstance;
	private Context mContext;
	/**
	 * Message codes handled by mHandler: show the dialog, report no update, and report that the
	 * user answered the dialog.
	 */
	private static final int UPDATA_CLIENT = 1;
	private static final int NO_UPDATE = 2;
	private static final int UPDATE = 3;
	private OTACallback callback;

	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance. It
	 * drops every message while mContext is null.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mContext != null) {
				switch (msg.what) {
				case UPDATA_CLIENT:
					// 对话框通知用户升级程序
					showUpdataDialog((UpdataInfo) msg.obj);
					break;
				case NO_UPDATE: {
					if (callback != null) {
						callback.onNoUpdate();
					}
				}
					break;
				case UPDATE: {
					if (callback != null) {
						callback.onUpdate();
					}
				}
					break;
				default:
					break;
				}
			}
		};
	};

	/**
	 * Creates the instance lazily under the class lock, so concurrent first calls share one
	 * object.
	 */
	public static OTAManager getInstance() {
		synchronized (OTAManager.class) {
			if (mInstance == null) {
				mInstance = new OTAManager();
			}
			return mInstance;
		}
	}

	private OTAManager() {

	}

	/**
	 * Each call replaces the stored context and callback. If context is null, nothing happens and
	 * the callback is never called.
	 */
	public void initAutoUpdateVersion(Context context, final OTACallback callback) {
		if (context != null) {
			mContext = context;
			this.callback = callback;
			try {
				String packName = context.getPackageName();
				PackageInfo packinfo = context.getPackageManager()
						.getPackageInfo(packName, 0);
				final String version = packinfo.versionName;
				// For example, package a.b at version 1.0 gives a query of
				// product_name=a.b&&version=1.0.
				String url = URL + "product_name=" + packName + "&&version="
						+ version;
				Log.d("dxt", "requestStatus url = " + url);
				HttpUtils.getMessage(url,
						new AsyncHttpURLConnectionExtend.AsyncHttpEvents() {

							@Override
							public void onHttpError(String errorMessage) {
								Log.d("dxt", "initAutoUpdateVersion errorMessage ="
										+ errorMessage);
								Message msg = mHandler.obtainMessage(NO_UPDATE);
								msg.sendToTarget();
							}

							@Override
							public void onHttpComplete(String response) {
								Log.d("dxt", "initAutoUpdateVersion response ="
										+ response);
								UpdataInfo info = UpdataInfo
										.createFromJson(response);
								// An unparsable reply, or any result other than 1 or 2, ends in
								// NO_UPDATE.
								if (info != null) {
									final int result = info.getResult();
									Log.d("dxt", "initAutoUpdateVersion result =" + result);
									// 1: forced update, 2: optional update
									if (result == 1
											|| result == 2) {
										// The dialog is offered only when the server's version
										// string differs from the installed one; for example,
										// result 2 with both versions at 1.0 reports NO_UPDATE.
										if (!version.equals(info.getVersion())) {
											Message msg = mHandler
													.obtainMessage(UPDATA_CLIENT);
											msg.obj = info;
											msg.sendToTarget();
										} else {
											mHandler.obtainMessage(NO_UPDATE)
													.sendToTarget();
										}
									} else {
										Message msg = mHandler
												.obtainMessage(NO_UPDATE);
										msg.sendToTarget();
									}
								} else {
									Message msg = mHandler
											.obtainMessage(NO_UPDATE);
									msg.sendToTarget();
								}
							}

							@Override
							public void onHttpProgress(int pregress) {

							}

						});
			} catch (Exception e) {
				// A failed package lookup, or an exception while starting the request, still
				// reports NO_UPDATE, so the caller always gets an answer.
				e.printStackTrace();
				Log.d("dxt",
						"requestStatus exception = " + e.getMessage());
				Message msg = mHandler.obtainMessage(NO_UPDATE);
				msg.sendToTarget();
			}
		}
	}

	private void showUpdataDialog(UpdataInfo info) {
		if (mContext != null && info != null) {
			int result = info.getResult();
			final String url = info.getUrl();
			AlertDialog.Builder builer = new AlertDialog.Builder(mContext, 3);
			builer.setMessage(info.getVersion() + "版本升级");
			builer.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d("dxt", "下载apk,更新" + " url = " + url);
							Intent intent = new Intent(
									"cchelper_update_version_url");
							// OK hands the download URL to OTAService as the download_url extra,
							// then reports UPDATE.
							intent.setClass(mContext, OTAService.class);
							intent.putExtra("download_url", url);
							mContext.startService(intent);
							Message msg = mHandler.obtainMessage(UPDATE);
							msg.sendToTarget();

						}
					});

			// Only an optional update (result 2) offers Cancel, and declining still reports UPDATE
			// rather than NO_UPDATE.
			if (result == 2) {
				builer.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Log.d("dxt", "cancel");
									Message msg = mHandler
											.obtainMessage(UPDATE);
									msg.sendToTarget();
								}
							});
			}
			AlertDialog dialog = builer.create();
			// For a forced update, neither the back key nor an outside touch closes the dialog, so
			// OK is the only way out.
			if (result == 1) {
				// 不可以点击外部取消
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
			}
			dialog.show();
		}
	}

	/**
	 * Receives the outcome on the Handler's thread. onUpdate fires after either dialog button;
	 * onNoUpdate fires on errors or when no newer version is offered.
	 */
	public interface OTACallback {
		void onUpdate();

		void onNoUpdate();
	}

}
