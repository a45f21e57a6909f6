/*
 * Posts device and app identity as a JSON text body to the URL held in the DeviceInfo, adding a
 * token derived from four of its fields. The server's JSON reply becomes an Integer result. A
 * reply whose result field is 1 counts as success; any other value, or unparsable JSON, is a
 * failure.
 */
package com.zalnolio.a2a.sdk.server;

import android.util.Base64;

import com.zalnolio.framework.request.HttpRequest2;
import com.zalnolio.framework.utils.crypto.FileUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoRequest extends HttpRequest2<Integer> {
	private DeviceInfo deviceInfo;

	public DeviceInfoRequest(DeviceInfo info) {
		deviceInfo = info;
	}

	@Override
	public String getURL() {
		return deviceInfo.url;
	}

	@Override
	public String buildParams() {
		return buildBody();
	}

	@Override
	public String getContentType() {
		return "text/plain; charset=utf-8";
	}

	@Override
	public Result<Integer> parseResponse(Result<Integer> result, String resJson) {
		// Both result and description must be present. If either is missing, a JSONException
		// completes the request as a failure with code -1 and the exception text. On success the
		// code is also used as the data, so the data is 1.
		try {
			JSONObject json = new JSONObject(resJson);
			int ret = json.getInt("result");
			String desc = json.getString("description");
			if (ret == 1) {
				result.complete(true, ret, ret, desc);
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
	 * A JSONException while filling the object is printed, and the partly filled object is still
	 * sent. The token source joins four values with ## and turns a null into the text null. For
	 * example, accountKey a, appKey b, appId c and appGuid d give a##b##c##d.
	 */
	private String buildBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("app_id", deviceInfo.appId);
			json.put("app_key", deviceInfo.appKey);
			json.put("account_key", deviceInfo.accountKey);
			json.put("manufacturer", deviceInfo.manufacturer);
			json.put("model", deviceInfo.model);
			json.put("os_version", deviceInfo.osVersion);
			json.put("imei", deviceInfo.imei);
			json.put("app_guid", deviceInfo.appGuid);
			json.put("package_name", deviceInfo.packageName);
			json.put("app_version", deviceInfo.appVersion);
			json.put("app_name", deviceInfo.appName);

			// token: Base64 of the lowercased digest of accountKey##appKey##appId##appGuid
			String src = "" + deviceInfo.accountKey + "##"
					+ deviceInfo.appKey + "##" + deviceInfo.appId + "##"
					+ deviceInfo.appGuid;
			// The digest text is lowercased before its bytes are Base64 encoded with NO_WRAP, so
			// the token has no line breaks.
			byte[] content = FileUtil2.md5Upper(src).toLowerCase().getBytes();
			String token = Base64.encodeToString(content, Base64.NO_WRAP);
			json.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
