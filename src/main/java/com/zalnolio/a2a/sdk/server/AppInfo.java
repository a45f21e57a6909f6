/*
 * Public-field holder of the app credentials and endpoint that TokenRequest reads.
 */
package com.zalnolio.a2a.sdk.server;

public class AppInfo {
	public String appId;
	public String appKey;
	public String accountKey;
	public String url;
	public String description;
	public String packageName;
	public int osType = 0;
}
