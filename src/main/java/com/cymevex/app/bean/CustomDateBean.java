package com.cymevex.app.bean;

import java.util.Calendar;

/**
 * A calendar day (month 1 to 12).
 */
public class CustomDateBean {
	public int year;
	public int month;
	public int day;

	public CustomDateBean(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		this.year = c.get(Calendar.YEAR);
		this.month = c.get(Calendar.MONTH) + 1;
		this.day = c.get(Calendar.DAY_OF_MONTH);
	}

	public static CustomDateBean today() {
		Calendar c = Calendar.getInstance();
		return new CustomDateBean(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public CustomDateBean getPreDay() {
		return new CustomDateBean(year, month, day - 1);
	}

	public CustomDateBean getNextDay() {
		return new CustomDateBean(year, month, day + 1);
	}
}
