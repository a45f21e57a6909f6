package com.cymevex.app.data;

/** A blood pressure reading as a table row: when, high, low and their difference. */
public class BloodPressureBean {

	private final String time;
	private final String high;
	private final String low;
	private final String differ;

	public BloodPressureBean(String time, String high, String low, String differ) {
		this.time = time;
		this.high = high;
		this.low = low;
		this.differ = differ;
	}

	public String getTime() {
		return time;
	}

	public String getHigh() {
		return high;
	}

	public String getLow() {
		return low;
	}

	public String getDiffer() {
		return differ;
	}
}
