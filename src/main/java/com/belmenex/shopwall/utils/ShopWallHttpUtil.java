package com.belmenex.shopwall.utils;

import android.content.Context;

import com.cymevex.app.net.HttpClientUtil;

import java.util.Map;

/** The shop's requests carry what the app's requests carry (HttpClientUtil.addVolComm). */
public class ShopWallHttpUtil {

	public static void addVolComm(Context context, Map<String, String> map) {
		HttpClientUtil.addVolComm(context, map);
	}
}
