package com.cymevex.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Offers a newer version with what it changes: "update" starts the download; a forced update
 * can't be put off.
 */
public class UpdateDailog {

	public interface OnCustomDialogListener {
		void executeDownload();
	}

	private final AlertDialog dialog;

	public UpdateDailog(Context context, String updateContent, OnCustomDialogListener listener) {
		this(context, updateContent, listener, false);
	}

	public UpdateDailog(Context context, String updateContent, final OnCustomDialogListener listener, boolean mustUpdate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(updateContent)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.executeDownload();
					}
				}).setCancelable(!mustUpdate);
		if (!mustUpdate) {
			builder.setNegativeButton("以后再说", null);
		}
		dialog = builder.create();
	}

	public void show() {
		dialog.show();
	}
}
