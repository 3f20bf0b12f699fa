package com.hh.timeselector.timeutil.datedialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stands in for PowerDateUtils of the outside time selector library com.hh.timeselector (no registry
 * serves it). Formats the picked date and time; months are 0-based as in java.util.Calendar.
 */
public class PowerDateUtils {

	/** "yyyy-MM-dd HH:mm": (2024, 0, 5, 9, 3) gives "2024-01-05 09:03". */
	public static String getDateStr(int year, int month, int day, int hour, int minute) {
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year, month + 1, day, hour, minute);
	}

	/** "yyyy-MM-dd HH". */
	public static String getDateStr(int year, int month, int day, int hour) {
		return String.format(Locale.US, "%04d-%02d-%02d %02d", year, month + 1, day, hour);
	}

	/** "yyyy-MM-dd". */
	public static String getDateStr(int year, int month, int day) {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
	}

	/** "HH:mm". */
	public static String getDateStr(int hour, int minute) {
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}

	/** The year of the given time, as "yyyy" in the default time zone. */
	public static String timeMillis2String1(long timeMillis) {
		return new SimpleDateFormat("yyyy", Locale.US).format(new Date(timeMillis));
	}
}
