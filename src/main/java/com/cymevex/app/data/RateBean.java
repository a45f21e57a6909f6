package com.cymevex.app.data;

/** One heart-rate column: time label, average rate (BPM), the bar's percentage and its minute label. */
public class RateBean {

	private String time;
	private int averRate;
	private float percentage;
	private String minute;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getAverRate() {
		return averRate;
	}

	public void setAverRate(int averRate) {
		this.averRate = averRate;
	}

	public float getPercentage() {
		return percentage;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}
}
