package com.zalnolio.a2a.sdk.server;

/**
 * What DeviceInfoRequest registers of this device and app.
 */
public class DeviceInfo {
	public String url;
	public String appId;
	public String appKey;
	public String accountKey;
	public String manufacturer;
	public String model;
	public String osVersion;
	public String imei;
	public String appGuid;
	public String packageName;
	public String appVersion;
	public String appName;
}
