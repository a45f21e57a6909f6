/*
 * Public-field holder of device and app identity, where description starts empty and osType at 0.
 */
package com.zalnolio.a2a.sdk.server;

public class DeviceInfo2 {
	public String accountKey;
	public String appKey;
	public String appId;
	public String appGuid;
	public String url;
	public String manufacturer;
	public String model;
	public String packageName;
    public String description = "";
	public int osType = 0;
}
