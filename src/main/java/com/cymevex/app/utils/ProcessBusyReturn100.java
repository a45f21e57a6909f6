package com.cymevex.app.utils;

import android.content.Context;
import android.widget.Toast;

import com.jimi.child.R;

/**
 * Handles the server's ret_code 100, "busy": tells the user to try again later.
 */
public class ProcessBusyReturn100 {
	private final Context context;

	public ProcessBusyReturn100(Context context) {
		this.context = context;
	}

	public void processReturn100(String retCode) {
		if ("100".equals(retCode)) {
			Toast.makeText(context, R.string.server_busy, Toast.LENGTH_SHORT).show();
		}
	}
}
