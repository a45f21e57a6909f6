package com.zalnolio.c2c.net.params;

/**
 * Asks the server for accoutId's friends.
 */
public class FriendListParams {
	private String url;
	private String token;
	private String accoutId;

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

	public String getAccoutId() {
		return accoutId;
	}

	public void setAccoutId(String accoutId) {
		this.accoutId = accoutId;
	}
}
