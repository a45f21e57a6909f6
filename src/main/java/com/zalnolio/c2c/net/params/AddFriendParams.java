package com.zalnolio.c2c.net.params;

/**
 * Asks the server to add friend_id to account_id's friends.
 */
public class AddFriendParams {
	private String url;
	private String token;
	private String account_id;
	private String friend_id;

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

	public String getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}
}
