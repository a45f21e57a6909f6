/*
 * Requests an access token by posting form-encoded app credentials, a timestamp and a signature to
 * AppInfo.url. A successful reply is wrapped in AccessToken. Unlike the other requests here,
 * success is result 0, and the whole reply text is handed to AccessToken. setDebug(false) is
 * called in the constructor.
 */
package com.zalnolio.a2a.sdk.server;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import com.zalnolio.framework.request.HttpRequest2;
import com.zalnolio.framework.utils.RelayUtils;
import com.zalnolio.framework.utils.crypto.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRequest extends HttpRequest2<AccessToken> {
	private AppInfo appInfo;

	public TokenRequest(AppInfo app) {
		appInfo = app;
		setDebug(false);
	}

	@Override
	public String getURL() {
		return appInfo.url;
	}

	@Override
	public String buildParams() {
		return buildParams2();
	}

	@Override
	public String getContentType() {
		return "application/x-www-form-urlencoded; charset=utf-8";
	}

	@Override
	public Result<AccessToken> parseResponse(Result<AccessToken> result,
			String resJson) {
		try {
			JSONObject json = new JSONObject(resJson);
			int ret = json.getInt("result");
			String desc = json.getString("description");
			// AccessToken reads the token fields from the same top-level object; any exception it
			// throws fails the request with -1.
			if (ret == 0) {
				try {
					AccessToken token = new AccessToken(resJson);
					result.complete(true, ret, token, desc);
				} catch (Exception e) {
					result.complete(false, -1, null, e.toString());
				}
			} else {
				result.complete(false, ret, null, desc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.complete(false, -1, null, e.toString());
		}
		return result;
	}

	/**
	 * Produces key=value& pairs, URL-encoding each value and leaving a trailing & after the last
	 * pair. HashMap gives no fixed order. appId, appKey, accountKey and packageName must be
	 * non-null, because URLEncoder.encode throws on null. description goes through string
	 * concatenation first, so a null becomes the text null. The timestamp is read once, so
	 * time_stamp and the signature share the same value.
	 */
	private String buildParams2() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", appInfo.appId);
		params.put("app_key", appInfo.appKey);
		params.put("grant_type", "client_credentials");
		params.put("account_key", appInfo.accountKey);
		params.put("os_type", "" + appInfo.osType);
		params.put("package_name", appInfo.packageName);
		// current time in milliseconds
		long currentTimeMillis = System.currentTimeMillis();
		params.put("time_stamp", "" + currentTimeMillis);
		params.put("description", "" + appInfo.description);

		String sign = sign(appInfo.appId, currentTimeMillis, appInfo.appKey,
				appInfo.osType);
		params.put("token", sign);
		params.put("token_type", "0");
		
		Iterator<String> keySet = params.keySet().iterator();
		StringBuilder sb = new StringBuilder();
		while (keySet.hasNext()) {
			String key = keySet.next();
			sb.append(key).append("=").append(URLEncoder.encode(params.get(key))).append("&");
		}
		return sb.toString();
	}

	/**
	 * Example source: appId a, timestamp 1000, appKey k and osType 0 give ##a&&1000&&k&&0##. Its
	 * RelayUtils digest is lowercased with the default locale and then passed to
	 * Base64Util.encodeBase64 with 2.
	 */
	private static String sign(String appId, long timestamp, String appKey,
			int osType) {
		String src = "##" + appId + "&&" + timestamp + "&&" + appKey + "&&"
				+ osType + "##";
		String digest = RelayUtils.digest(src).toLowerCase(Locale.getDefault());
		return Base64Util.encodeBase64(digest, 2);
	}
}
