/*
 * Holds the camera server's address and frame setting, parsed from JSON with a
 * camera_server_address object and a camera_config object. Until parse sets them, the fields keep
 * their defaults: ports 0, frame difference 5, addresses null.
 */
package com.zalnolio.a2a.sdk.server;

import org.json.JSONException;
import org.json.JSONObject;

public final class CameraConfig {
    private final String keyIpv4 = "ipv4";
    private final String keyIpv6 = "ipv6";
    private final String keyPort = "port";
    private final String keyTlsPort = "tls_port";
    private final String keyFrameDiff = "frame_diff";
    private final String keyServerAddress = "camera_server_address";
    private final String keyConfig = "camera_config";
    
    private String ipv4Address;
    private String ipv6Address;
    
    /** The port.*/
    private int port = 0;
    /** The tls port.*/
    private int tlsPort = 0;
    /** The frame diff. */
    private int frameDiff = 5;
    
    public CameraConfig(){
    }
    
    /**
     * Both nested objects are required, since getJSONObject throws when either is missing. That
     * exception is printed, and fields already assigned keep their new values. For example, a good
     * address object followed by a missing camera_config still updates the ports. Port values are
     * read as strings and converted, so "8000" gives 8000. A NumberFormatException from a
     * non-numeric port is not caught here.
     */
    public void parse(String resJson) {
        try {
            JSONObject json = new JSONObject(resJson);

			JSONObject addrObj = json.getJSONObject(keyServerAddress);
			if (addrObj.has(keyIpv4)) {
				ipv4Address = addrObj.getString(keyIpv4);
			}
			if (addrObj.has(keyIpv6)) {
				ipv6Address = addrObj.getString(keyIpv6);
			}
			if (addrObj.has(keyPort)) {
				port = Integer.valueOf(addrObj.getString(keyPort));
			}
			if (addrObj.has(keyTlsPort)) {
				tlsPort = Integer.valueOf(addrObj.getString(keyTlsPort));
			}

			JSONObject configObj = json.getJSONObject(keyConfig);
			if (configObj.has(keyFrameDiff)) {
				frameDiff = configObj.getInt(keyFrameDiff);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getIpv4() {
		return ipv4Address;
	}

	public String getIpv6() {
		return ipv6Address;
	}

	public int getPort() {
		return port;
	}

	public int getTlsPort() {
		return tlsPort;
	}

	public int getFrameDiff() {
		return frameDiff;
	}
	
}
