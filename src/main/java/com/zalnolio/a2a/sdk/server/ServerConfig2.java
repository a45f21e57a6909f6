/*
 * Parses a JSON string at construction into three URLs (access token, server config and
 * auto-registration), each left as an empty string when its key is absent; malformed JSON makes
 * the constructor throw JSONException.
 */
package com.zalnolio.a2a.sdk.server;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig2 {

    private String accessTokenUrl = "";
    private String serverConfigUrl = "";
    private String autoRegisterUrl = "";

    public ServerConfig2(String content) throws JSONException {
        parse(content);
    }

    /**
     * Field initializers run before the constructor body, so these keys are already set when the
     * constructor calls parse, even though they are declared below it.
     */
    private String accessTokenKey = "access_token_url";
    private String serverConfigKey = "server_config_url";
    private String autoRegisterKey = "auto_register_url";

    private void parse(String serverInfo) throws JSONException {
        JSONObject obj = new JSONObject(serverInfo);
        if (obj.has(accessTokenKey))
            this.accessTokenUrl = obj.getString(accessTokenKey);

        if (obj.has(serverConfigKey))
            this.serverConfigUrl = obj.getString(serverConfigKey);

        if (obj.has(autoRegisterKey))
            this.autoRegisterUrl = obj.getString(autoRegisterKey);

    }

    public String getAutoRegisterUrl() {
        return autoRegisterUrl;
    }

    public String getAccessTokenUrl() {
        return accessTokenUrl;
    }

    public String getServerConfigUrl() {
        return serverConfigUrl;
    }

}
