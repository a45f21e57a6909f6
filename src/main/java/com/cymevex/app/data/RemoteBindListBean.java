package com.cymevex.app.data;

/**
 * One function of a bound member's home grid as the server lists it: its name, key and icon URL.
 */
public class RemoteBindListBean {
	private String type_val;
	private String type_key;
	private String type_icon;


	public String getType_val() {
		return type_val;
	}

	public void setType_val(String type_val) {
		this.type_val = type_val;
	}

	public String getType_key() {
		return type_key;
	}

	public void setType_key(String type_key) {
		this.type_key = type_key;
	}

	public String getType_icon() {
		return type_icon;
	}

	public void setType_icon(String type_icon) {
		this.type_icon = type_icon;
	}
}
