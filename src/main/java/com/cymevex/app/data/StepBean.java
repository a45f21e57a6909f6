package com.cymevex.app.data;

/** One pedometer record: time label, distance, calories, steps and the bar's percentage. */
public class StepBean {

	private String time;
	private String dis;
	private String heat;
	private String step;
	private float percentage;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}

	public void setHeat(String heat) {
		this.heat = heat;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public float getPercentage() {
		return percentage;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}
}
