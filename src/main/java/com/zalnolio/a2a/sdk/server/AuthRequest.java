/*
 * Sends an authentication request built from a DeviceInfo2 to that object's url as a form-encoded
 * body, and turns the JSON reply into a Result carrying a ServerConfig. buildParams gathers app
 * and device fields into a map, adds a timestamp and a digest-based token over that timestamp,
 * then joins them as key=value pairs. parseResponse treats result 0 as success, and any other code
 * or unparsable JSON as failure.
 */
package com.zalnolio.a2a.sdk.server;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.zalnolio.framework.request.HttpRequest2;
import com.zalnolio.framework.utils.RelayUtils;
import com.zalnolio.framework.utils.crypto.Base64Util;

public class AuthRequest extends HttpRequest2<ServerConfig> {

    private DeviceInfo2 config;

    public AuthRequest(DeviceInfo2 config) {
        this.config = config;
    }

    @Override
    public String getURL() {
        return config.url;
    }

    @Override
    public String buildParams() {
        return buildParams3();
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    /**
     * A reply like {"result":0,"description":"ok"} completes successfully with code 0 and a
     * ServerConfig built from the whole body. A missing result or description key throws
     * JSONException and yields code -1 with the exception text.
     */
    @Override
    public Result<ServerConfig> parseResponse(
            Result<ServerConfig> response, String content) {
        try {
            JSONObject json = new JSONObject(content);
            int result = json.getInt("result");
            String desc = json.getString("description");
            if (result == 0) {
                response.complete(true, result, new ServerConfig(content), desc);
            } else {
                response.complete(false, result, null, desc);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            response.complete(false, -1, null, e.toString());
        }
        return response;
    }

    private String buildParams3() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("app_id", config.appId);
        map.put("app_key", config.appKey);
        map.put("account_key", config.accountKey);
        map.put("os_type", "0");
        map.put("package_name", config.packageName);
        map.put("access_token", config.appGuid);

        // The token below is derived from this same timestamp, so time_stamp and token describe
        // one instant.
        long currentTime = System.currentTimeMillis();
        map.put("time_stamp", currentTime + "");
        map.put("description", config.description);
        map.put("token", buildToken(config.appId, currentTime, config.appGuid,
                config.appKey));
        map.put("token_type", "0");

        map.put("model", config.model);
        map.put("manufacture", config.manufacturer);

        // HashMap gives no key order, so parameter order can vary between runs, and every pair,
        // including the last, is followed by an ampersand.
        Iterator<String> it = map.keySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            String key = it.next();
            sb.append(key);
            sb.append("=");
            sb.append(URLEncoder.encode(map.get(key)));
            sb.append("&");
        }
        return sb.toString();
    }

    private static String buildToken(String appid, long timestamp,
                                     String uuid, String appkey) {
        String priToken = RelayUtils
                .digest("##" + appid + "&&" + timestamp + "&&" + appkey
                        + "&&" + uuid + "&&0##");
        return Base64Util.encodeBase64(priToken.toLowerCase(), 2);
    }
}
