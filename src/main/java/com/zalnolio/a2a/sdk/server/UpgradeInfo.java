/*
 * Holds a down_url and md5 read from JSON. optString gives an empty string for a missing key, so
 * both getters return null only before any successful parse.
 */
package com.zalnolio.a2a.sdk.server;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeInfo {
	private final String keyDownUrl = "down_url";
	private final String keyMd5 = "md5";

	private String downUrl;
	private String md5;

	public void parse(String resJson) {
		try {
			JSONObject json = new JSONObject(resJson);
			downUrl = json.optString(keyDownUrl);
			md5 = json.optString(keyMd5);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getDownUrl() {
		return downUrl;
	}

	public String getMd5() {
		return md5;
	}
}
