/*
 * Reads an IPv4 address, an IPv6 address, a port and a TLS port from a JSON string into fields
 * exposed by getters; keys absent from the JSON leave their fields at null or 0.
 */
package com.zalnolio.a2a.sdk.server;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerAddress {
    private String ipv4;
    private String ipv6;
    private int port = 0;
    private int tlsPort = 0;

    public void parse(String serverInfo) {
        try {
            JSONObject obj = new JSONObject(serverInfo);
            if (obj.has("ipv4"))
                this.ipv4 = obj.getString("ipv4");

            if (obj.has("ipv6"))
                this.ipv6 = obj.getString("ipv6");

            // Port values are read as strings and then converted; a non-numeric value throws
            // NumberFormatException, which the JSONException handler does not catch.
            if (obj.has("port"))
                this.port = Integer.valueOf(obj.getString("port"));

            if (obj.has("tls_port"))
                this.tlsPort = Integer.valueOf(obj.getString("tls_port"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getIpv4() {
        return ipv4;
    }

    public String getIpv6() {
        return ipv6;
    }

    public int getPort() {
        return port;
    }

    public int getTlsPort() {
        return tlsPort;
    }

}
