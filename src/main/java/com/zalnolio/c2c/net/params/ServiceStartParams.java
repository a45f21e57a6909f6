package com.zalnolio.c2c.net.params;

/**
 * Tells the server a remote-assistance service starts between two accounts.
 */
public class ServiceStartParams {
	private String url;
	private String token;
	private String account_id;
	private String controlled_id;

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

	public String getControlled_id() {
		return controlled_id;
	}

	public void setControlled_id(String controlled_id) {
		this.controlled_id = controlled_id;
	}
}
