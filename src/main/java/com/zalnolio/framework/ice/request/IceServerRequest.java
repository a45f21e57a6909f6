/*
 * Builds an HTTP request that asks for an ICE server session configuration and turns the JSON
 * reply into a SessionConfig. The URL and access token are read from the RequestParams2 object on
 * every call. buildParams produces a form-encoded body with two fresh random ids and a timestamp
 * each time it runs. parseResponse completes the caller's Result with success only when the
 * reply's result code is 1, and with code -1 when the reply cannot be parsed.
 */
package com.zalnolio.framework.ice.request;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.zalnolio.framework.request.HttpRequest2;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the ICE server configuration.
 */
public class IceServerRequest extends HttpRequest2<SessionConfig> {

    /**
     * Held by reference and read on each getURL and buildParams call, so changes made to it later
     * show up in later requests.
     */
    RequestParams2 request2;

    public IceServerRequest(RequestParams2 request2) {
        this.request2 = request2;
    }

    @Override
    public String getURL() {
        return request2.url;
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    @Override
    public Result<SessionConfig> parseResponse(
            Result<SessionConfig> callback, String content) {
        try {
            JSONObject json = new JSONObject(content);
            int result = json.getInt("result");
            String description = json.getString("description");
            // Only code 1 is success, and the whole body, not a nested object, goes to
            // SessionConfig, which reads its keys from the top level; e.g.
            // {"result":0,"description":"x"} completes as (false, 0, null, "x").
            if (result == 1) {
                callback.complete(true, result, new SessionConfig(content), description);
            } else {
                callback.complete(false, result, null, description);
            }
        } catch (JSONException | IllegalArgumentException e) {
            // A body that is not JSON, lacks result or description, or holds a malformed session
            // config, is reported as failure with code -1.
            callback.complete(false, -1, null, null);
        }
        // The same Result passed in is returned after exactly one complete call on every path.
        return callback;
    }

    @Override
    public String buildParams() {
        return buildQuery(request2.accessToken);
    }

    /**
     * @param accessToken access token
     * @return return value
     */
    private static String buildQuery(String accessToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "ice_server");
        // A UUID string has 36 characters with four hyphens, so each id is 32 hex characters; both
        // ids are new per call and unrelated to each other.
        String localID = UUID.randomUUID().toString().trim().replaceAll("-", "");
        String remoteID = UUID.randomUUID().toString().trim().replaceAll("-", "");
        params.put("local_id", localID);
        params.put("remote_id", remoteID);
        // The token is encoded below like every value, so it must be non-null; URLEncoder.encode
        // throws NullPointerException on null.
        params.put("access_token", accessToken);
        long timeStamp =System.currentTimeMillis();
        params.put("time_stamp", timeStamp + "");

        StringBuilder query = new StringBuilder();
        // HashMap gives no fixed key order, so the pair order can change between calls; every
        // pair, the last included, ends in "&", e.g. "type=ice_server&...&time_stamp=...&". The
        // one-argument URLEncoder.encode uses the platform default charset.
        Set<String> keys = params.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String k = iterator.next();
            String v = params.get(k);
            query.append(k).append("=").append(URLEncoder.encode((String) v)).append("&");
        }
        return query.toString();
    }

}
