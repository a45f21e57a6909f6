/*
 * Asks the given URL for the service addresses by posting app_id, app_key and account_key as a
 * JSON text body. A successful reply's urls value is turned into a ServerConfig2. As in
 * DeviceInfoRequest, success means result 1.
 */
package com.zalnolio.a2a.sdk.server;

import org.json.JSONException;
import org.json.JSONObject;

import com.zalnolio.framework.request.HttpRequest2;

public class ServerUrlRequest extends HttpRequest2<ServerConfig2>{

	private String url;
	private String appId;
	private String appKey;
	private String accountKey;

    public ServerUrlRequest(String url, String appId, String appKey, String accountKey) {
        this.url = url;
        this.appId = appId;
        this.appKey = appKey;
        this.accountKey = accountKey;
    }

	@Override
	public String getURL() {
		return url;
	}

	@Override
	public String buildParams() {
		JSONObject json = new JSONObject();
        try {
            json.put("app_id", appId).put("app_key", appKey).put("account_key", accountKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return json.toString();
	}

	@Override
	public String getContentType() {
		return "text/plain; charset=utf-8";
	}

	/**
	 * A missing result or description fails with -1. Result 1 with usable urls succeeds with the
	 * ServerConfig2. Result 1 where reading urls or building ServerConfig2 throws any exception
	 * fails with -1 and the exception text. Any other result fails with the server's code and
	 * description.
	 */
	@Override
	public Result<ServerConfig2> parseResponse(Result<ServerConfig2> result,
			String resJson) {
		try {
			JSONObject json = new JSONObject(resJson);
			int ret = json.getInt("result");
			String desc = json.getString("description");
			if (ret == 1) {
				try {
					ServerConfig2 serverInfo = new ServerConfig2(json.getString("urls"));
					result.complete(true, ret, serverInfo, desc);
				} catch (Exception e) {
					e.printStackTrace();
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

}
