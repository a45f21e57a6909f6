package com.cymevex.app.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text and milliseconds, and the bounds of this week and month ("yyyy-MM-dd").
 */
public class DateUtil {

	private static final String DAY = "yyyy-MM-dd";

	/** The time of text in format, in milliseconds; 0 when it doesn't parse. */
	public static long dateToLong(String format, String text) {
		try {
			return new SimpleDateFormat(format, Locale.getDefault()).parse(text).getTime();
		} catch (ParseException | NullPointerException e) {
			return 0;
		}
	}

	public static String longToDate(String format, long time) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
	}

	/** dateToLong as text. */
	public static String date2TimeStamp(String text, String format) {
		return String.valueOf(dateToLong(format, text));
	}

	public static boolean isZh(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
	}

	/** "yyyy-MM" of today. */
	public static String getCurrentYearMonth() {
		return longToDate("yyyy-MM", System.currentTimeMillis());
	}

	public static int getDaysByYearMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static String getFirDayOfThisMonth() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return format(c);
	}

	public static String getLastDayOfThisMonth() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return format(c);
	}

	public static String getMondayOfThisWeek() {
		Calendar c = Calendar.getInstance();
		int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, -offset);
		return format(c);
	}

	public static String getSundayOfThisWeek() {
		Calendar c = Calendar.getInstance();
		int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, 6 - offset);
		return format(c);
	}

	private static String format(Calendar c) {
		return new SimpleDateFormat(DAY, Locale.getDefault()).format(c.getTime());
	}
}
