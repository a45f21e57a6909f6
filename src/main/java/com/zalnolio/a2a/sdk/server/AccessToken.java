package com.zalnolio.a2a.sdk.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * createTime is stamped when this object is built, not when the server issued the token.
 */
public class AccessToken {

    /** The access token. */
    private String accessToken;
    /** The refresh time. */
    private int refreshTime = 0;
    /** The create time. */
    private long createTime = System.currentTimeMillis();

    public AccessToken(final String resJson) throws JSONException {
        super();
        parseJson(resJson);
    }

    private void parseJson(final String json) throws JSONException {
        final JSONObject data = new JSONObject(json);
        if (data.has("access_token")) {
            this.accessToken = data.getString("access_token");
        }
        if (data.has("refresh_time")) {
            this.refreshTime = data.getInt("refresh_time");
        }
    }

    /**
     * Gets the access token.
     * 
     * @return the access token.
     */
    public String getAccessToken() {
        return this.accessToken;
    }

    /**
     * Checks if is valid.
     * 
     * @return true, if is valid
     */
    public boolean isValid() {
        final long nowTime = System.currentTimeMillis();
        final long difference = nowTime - this.createTime;
        // The token counts as expired 30 seconds before refresh_time, in seconds, runs out. For
        // example, 3600 gives 3570 s, so isValid turns false after 3,570,000 ms. A missing
        // refresh_time leaves 0, and the token is never valid.
        final int surplusValid = this.refreshTime - 30;
        return !(difference >= (surplusValid * 1000));
    }
}
