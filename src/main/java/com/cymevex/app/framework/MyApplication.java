package com.cymevex.app.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cymevex.app.data.MyPhotoBean;
import com.cymevex.app.ui.activity.JPushApplication;
import com.zalnolio.a2a.lib.sdk.A2ASDKDecorator;
import com.zalnolio.c2c.C2CConfig;
import com.zalnolio.c2c.utils.app.AppInfoUtils;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: it starts push, the c2c base (settings, image loader, database) and the
 * remote-assistance SDK once, and holds the Volley queue the screens post to. The SDK's
 * credentials and server address come from the manifest's meta-data.
 */
public class MyApplication extends JPushApplication {

	private static MyApplication instance;
	/** The bound members' photos (family tab) and one member's photos (photo feed), as last loaded. */
	public static List<MyPhotoBean> myPhotoList = new ArrayList<MyPhotoBean>();
	public static List<MyPhotoBean> myPhotoViewList = new ArrayList<MyPhotoBean>();
	private RequestQueue requestQueue;

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		C2CConfig.getInstance(this).init(this);
		A2ASDKDecorator.getInstance().init(this, AppInfoUtils.getAppKey(this, "A2A_APP_ID"),
				AppInfoUtils.getAppKey(this, "A2A_APP_KEY"), AppInfoUtils.getAppKey(this, "A2A_ACCOUNT_KEY"),
				AppInfoUtils.getAppKey(this, "A2A_SERVER_URL"), true);
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		request.setTag(tag == null ? MyApplication.class.getSimpleName() : tag);
		getRequestQueue().add(request);
	}

	public void cancelPendingRequests(Object tag) {
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}
}
