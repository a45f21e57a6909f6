package com.brillancy.didisdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the DiDi ride SDK (a car service; not served): it opens DiDi's web page for a ride,
 * from the given position when there is one.
 */
public class DiDiUtils {

	private static final String WEB_APP = "https://common.diditaxi.com.cn/general/webEntry";

	public static void useWebapp(Context context) {
		open(context, Uri.parse(WEB_APP));
	}

	public static void useWebapp(Context context, String latitude, String longitude) {
		open(context, Uri.parse(WEB_APP).buildUpon().appendQueryParameter("fromlat", latitude)
				.appendQueryParameter("fromlng", longitude).build());
	}

	private static void open(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
