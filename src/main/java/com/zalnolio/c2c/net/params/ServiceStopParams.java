package com.zalnolio.c2c.net.params;

/**
 * Tells the server the service logged as serviceLogId has ended.
 */
public class ServiceStopParams {
	private String url;
	private String token;
	private String account_id;
	private String serviceLogId;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAccount_id() {
		return account_id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public String getServiceLogId() {
		return serviceLogId;
	}

	public void setServiceLogId(String serviceLogId) {
		this.serviceLogId = serviceLogId;
	}
}
