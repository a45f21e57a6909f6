package com.zalnolio.c2c.ota;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update server's answer: result 1 a forced update, 2 an optional one, else none; the new
 * version and where its APK is.
 */
public class UpdataInfo {
	private int result;
	private String version;
	private String url;

	public static UpdataInfo createFromJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			UpdataInfo info = new UpdataInfo();
			info.result = obj.optInt("result");
			info.version = obj.optString("version");
			info.url = obj.optString("url");
			return info;
		} catch (JSONException e) {
			return null;
		}
	}

	public int getResult() {
		return result;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}
}
