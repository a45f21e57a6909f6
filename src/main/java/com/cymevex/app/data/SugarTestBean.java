package com.cymevex.app.data;

/** A measured value as a two-column table row: when, and the value (heartNum). */
public class SugarTestBean {

	private final String time;
	private final String heartNum;

	public SugarTestBean(String time, String heartNum) {
		this.time = time;
		this.heartNum = heartNum;
	}

	public String getTime() {
		return time;
	}

	public String getHeartNum() {
		return heartNum;
	}
}
