package com.cymevex.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with one or two answers; each answer runs its listener.
 */
public class MyDialog {

	public interface OnUnbindDialogListener {
		void execute();
	}

	private final AlertDialog dialog;

	/** Two answers: cancel (left) and confirm (right). */
	public MyDialog(Context context, String message, String cancelText, String confirmText,
			final OnUnbindDialogListener cancel, final OnUnbindDialogListener confirm) {
		dialog = new AlertDialog.Builder(context).setMessage(message)
				.setNegativeButton(cancelText, run(cancel)).setPositiveButton(confirmText, run(confirm)).create();
	}

	/** One answer. */
	public MyDialog(Context context, String message, String confirmText, final OnUnbindDialogListener confirm) {
		dialog = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(confirmText, run(confirm)).create();
	}

	/** One answer; buttons is how many the dialog shows (1). */
	public MyDialog(Context context, String message, String confirmText, final OnUnbindDialogListener confirm, int buttons) {
		this(context, message, confirmText, confirm);
	}

	private static DialogInterface.OnClickListener run(final OnUnbindDialogListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (listener != null) {
					listener.execute();
				}
			}
		};
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
