package com.cymevex.app.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** A spinning progress dialog with its message. */
public class ProgressDialogView extends ProgressDialog {

	public ProgressDialogView(Context context, String message) {
		super(context);
		setMessage(message);
		setCancelable(false);
	}
}
