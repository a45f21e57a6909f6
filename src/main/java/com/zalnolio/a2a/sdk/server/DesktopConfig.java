/*
 * Holds the desktop server's address and screen settings, parsed from JSON with a
 * desktop_server_address object and a desktop_config object. Until parse changes them, the fields
 * keep their defaults: ports 0, rotation 0, ratio 3.5, frame difference 5, screenshot mode 0,
 * addresses null.
 */
package com.zalnolio.a2a.sdk.server;

import org.json.JSONException;
import org.json.JSONObject;

public class DesktopConfig {
    private final String keyIpv4 = "ipv4";
    private final String keyIpv6 = "ipv6";
    private final String keyPort = "port";
    private final String keyTlsPort = "tls_port";
    private final String keyRotation = "rotation";
    private final String keyRatio = "ratio";
    private final String keyFrameDiff = "frame_diff";
    private final String keyScreenshotMode = "screenshot_mode";
    private final String keyServerAddress = "desktop_server_address";
    private final String keyConfig = "desktop_config";
    
    private String ipv4Address;
    private String ipv6Address;
    
    /** The port.*/
    private int port = 0;
    /** The tls port.*/
    private int tlsPort = 0;
    /** The rotation. */
    private int rotation = 0;
    /** The ratio. */
    private float ratio = 3.5f;
    /** The frame diff. */
    private int frameDiff = 5;
    /** The screenshot mode. */
    private int screenshotMode = 0;
    
    public DesktopConfig(){
    }
    
    /**
     * Address fields are read before config fields, so a missing desktop_config still leaves the
     * parsed addresses and ports in place. A missing desktop_server_address throws at once and
     * changes nothing. Every key inside the two objects is optional and keeps its default when
     * absent. The JSONException is printed, not rethrown.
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
				// Ports come as strings, for example "8000" gives 8000; a non-numeric value throws
				// NumberFormatException, which this catch does not handle.
				port = Integer.valueOf(addrObj.getString(keyPort));
			}
			if (addrObj.has(keyTlsPort)) {
				tlsPort = Integer.valueOf(addrObj.getString(keyTlsPort));
			}

			JSONObject configObj = json.getJSONObject(keyConfig);
			if (configObj.has(keyRotation)) {
				rotation = configObj.getInt(keyRotation);
			}
			if (configObj.has(keyRatio)) {
				// Ratio is also read as text and parsed, so "2.5" gives 2.5f.
				ratio = Float.valueOf(configObj.getString(keyRatio));
			}
			if (configObj.has(keyFrameDiff)) {
				frameDiff = configObj.getInt(keyFrameDiff);
			}
			if (configObj.has(keyScreenshotMode)) {
				screenshotMode = configObj.getInt(keyScreenshotMode);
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

	public int getRotation() {
		return rotation;
	}

	public float getRatio() {
		return ratio;
	}

	public int getFrameDiff() {
		return frameDiff;
	}

	public int getScreenshotMode() {
		return screenshotMode;
	}
}
