/*
 * Parses a session JSON string into local and remote ids, passwords and a list of ICE server URLs.
 * Every key is optional, so a missing key leaves its field null. Any JSON error, including a bad
 * server entry, aborts the constructor with IllegalArgumentException, which IceServerRequest turns
 * into a -1 failure.
 */
package com.zalnolio.framework.ice.request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionConfig {

    private String localId;
    private String localPassword;
    private String remoteId;
    private String remotePassword;
    /**
     * Stays null when ice_servers is absent or its array is empty; created lazily on the first
     * entry.
     */
    private List<String> iceUrls;

    /**
     * @param json json
     */
    public SessionConfig(String json) {
        parseJson(json);
    }

    private void parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("local_id")) {
                localId = obj.getString("local_id");
            }
            if (obj.has("local_pwd")) {
                localPassword = obj.getString("local_pwd");
            }
            if (obj.has("remote_id")) {
                remoteId = obj.getString("remote_id");
            }
            if (obj.has("remote_pwd")) {
                remotePassword = obj.getString("remote_pwd");
            }
            if (obj.has("ice_servers")) {
                // The value is read as a string and parsed again as array text, e.g.
                // "[{\"urls\":\"a\"},{\"urls\":\"b\"}]" gives the list [a, b].
                String servers = obj.getString("ice_servers");
                JSONArray arr = new JSONArray(servers);
                for (int i = 0; i < arr.length(); i++) {
                    if (iceUrls == null) {
                        iceUrls = new ArrayList<String>();
                    }
                    // Each entry must be an object with a string urls key; one bad entry fails the
                    // whole config instead of being skipped.
                    String url = arr.getJSONObject(i).getString("urls");
                    iceUrls.add(url);
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Malformed session config", e);
        }
    }

    public String getLocalId() {
        return localId;
    }

    public String getLocalPassword() {
        return localPassword;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getRemotePassword() {
        return remotePassword;
    }

    /**
     * Returns the internal list itself, or null when no servers were given.
     */
    public List<String> getIceUrls() {
        return iceUrls;
    }

}
