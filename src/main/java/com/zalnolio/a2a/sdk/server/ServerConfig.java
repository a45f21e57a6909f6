/*
 * Parses the server configuration reply into signal, desktop, camera, voip and socket_ssl
 * sections. Each section's key holds nested JSON, which is passed as text to that section's own
 * parser. The section objects are created up front, so their getters never return null.
 * voipAddresses and voipAuth stay null when their keys are absent.
 */
package com.zalnolio.a2a.sdk.server;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig {
	private ServerAddress signalConfig = new ServerAddress();
	private DesktopConfig desktopConfig = new DesktopConfig();
	private CameraConfig cameraConfig = new CameraConfig();
	private ArrayList<String> voipAddresses;
	private String voipAuth;
	private UpgradeInfo socketSsl = new UpgradeInfo();
	
	public ServerConfig(String resJson){
		parse(resJson);
	}
	
	/**
	 * Keys are optional and are checked in this order. A JSONException here is printed and skips
	 * the remaining keys. The section parsers catch their own errors, so a malformed desktop
	 * section does not stop the camera section. Calling parse again overwrites only the keys
	 * present.
	 */
	public void parse(String resJson) {
		try {
			JSONObject json = new JSONObject(resJson);
			if (json.has("signal_address")) {
				signalConfig.parse(json.getString("signal_address"));
			}
			if (json.has("desktop")) {
				desktopConfig.parse(json.getString("desktop"));
			}
			if (json.has("camera")) {
				cameraConfig.parse(json.getString("camera"));
			}
			if (json.has("voip_address")) {
				voipAddresses = parseVoipAddresses(json.getString("voip_address"));
			}
			if (json.has("voip_auth")) {
				voipAuth = json.getString("voip_auth");
			}
			if (json.has("socket_ssl")) {
				socketSsl.parse(json.getString("socket_ssl"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null for an empty array or unparsable text, not an empty list. If a read fails
	 * partway through, the entries read before the failure are returned.
	 */
	private ArrayList<String> parseVoipAddresses(String json) {
		ArrayList<String> voipAddr = null;
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				if (voipAddr == null) {
					voipAddr = new ArrayList<String>();
				}
				voipAddr.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return voipAddr;
	}

	public ServerAddress getSignalConfig() {
		return signalConfig;
	}

	public DesktopConfig getDesktopConfig() {
		return desktopConfig;
	}

	public CameraConfig getCameraConfig() {
		return cameraConfig;
	}

	public ArrayList<String> getVoipAddresses() {
		return voipAddresses;
	}

	public String getVoipAuth() {
		return voipAuth;
	}

	public UpgradeInfo getSocketSsl() {
		return socketSsl;
	}

}
