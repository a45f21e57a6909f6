package com.cymevex.app.utils;

import com.cymevex.app.bean.CustomDateBean;

import java.util.Calendar;

/**
 * Today, for the track calendar.
 */
public class CalendarDateUtil {

	public static boolean isCurrentMonth(CustomDateBean date) {
		Calendar c = Calendar.getInstance();
		return date.getYear() == c.get(Calendar.YEAR) && date.getMonth() == c.get(Calendar.MONTH) + 1;
	}

	public static int getCurrentMonthDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
}
