/*
 * Reads fields of the current calendar and returns them as plain strings. Each call takes a fresh
 * Calendar instance.
 */
package com.dh.log.server.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtils {

	public static Calendar getDate() {
		return Calendar.getInstance();
	}

	public static String getDay() {
		return String.valueOf(getDate().get(Calendar.DATE));
	}

	public static String getHour() {
		// Uses the 24-hour clock, which gives values 0 to 23.
		return String.valueOf(getDate().get(Calendar.HOUR_OF_DAY));
	}

	public static String getMonth() {
		// Calendar.MONTH is zero-based, so the +1 turns it into 1 to 12.
		return String.valueOf(getDate().get(Calendar.MONTH) + 1);
	}

	public static String getTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		return sdf.format(getDate().getTime());
	}

	public static String getYear() {
		return String.valueOf(getDate().get(Calendar.YEAR));
	}
}
