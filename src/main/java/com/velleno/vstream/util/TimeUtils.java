/*
 * Converts between epoch milliseconds and text in three fixed patterns, and splits a timestamp
 * string into calendar parts held in an EntityConversionTime. All patterns are parsed and
 * formatted with the English locale in the default time zone, and a new SimpleDateFormat is made
 * per call. Parse failures are printed, not thrown, and leave the Calendar at the current time.
 * The parsing methods then return values for now rather than for the input.
 */
package com.velleno.vstream.util;

import com.velleno.vstream.model.EntityConversionTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	
	public static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
	
	private static final String FORMAT_TIME_P6S = "yyyyMMdd HH:mm:ss";
	private static final String FORMAT_TIME_1 = "yyyy_MM_dd_HH_mm_ss";

	/**
	 * Text that does not match yyyyMMdd HH:mm:ss returns the current time in milliseconds, since
	 * the Calendar starts as now.
	 */
	public static long formatP6SToMills(String time) {
		Calendar startDate = Calendar.getInstance();
		try {
			startDate.setTime(new SimpleDateFormat(FORMAT_TIME_P6S, Locale.ENGLISH).parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return startDate.getTimeInMillis();
	}
	
	public static String formatP6SToString(long mills) {
		SimpleDateFormat format = new SimpleDateFormat(FORMAT_TIME_P6S, Locale.ENGLISH);
		return format.format(mills);
	}
	
	public static String getFormatTime1() {
		SimpleDateFormat format = new SimpleDateFormat(FORMAT_TIME_1, Locale.ENGLISH);
		return format.format(new Date());
	}

	public static String long2String(long time) {
		SimpleDateFormat format = new SimpleDateFormat(FORMAT_TIME, Locale.ENGLISH);
		return format.format(time);
	}

	public static long string2long(String time) {
		Calendar startDate = Calendar.getInstance();
		try {
			startDate.setTime(new SimpleDateFormat(FORMAT_TIME, Locale.ENGLISH).parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return startDate.getTimeInMillis();
	}


	/**
	 * Reads fields by Calendar constant number: 1 year, 2 month counted from 0 (hence the +1), 5
	 * day of month, 11 hour of day, 12 minute, 13 second and 7 day of week.
	 */
	public static EntityConversionTime getCurrentTimeEntity(String time) {
		Calendar startDate = Calendar.getInstance();
		try {
			startDate.setTime(new SimpleDateFormat(FORMAT_TIME, Locale.ENGLISH).parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		EntityConversionTime timeEntity = new EntityConversionTime();
		startDate.get(1);
		timeEntity.setYear(startDate.get(1));
		timeEntity.setMonth(startDate.get(2) + 1);
		timeEntity.setDayOfMonth(startDate.get(5));
		timeEntity.setHourOfDay(startDate.get(11));
		timeEntity.setMinute(startDate.get(12));
		timeEntity.setSecond(startDate.get(13));
		// Calendar numbers days from Sunday 1 to Saturday 7. The switch renumbers them Monday 1
		// through Sunday 7, so a Sunday reading of 1 becomes 7 and a Wednesday reading of 4
		// becomes 3.
		int week = startDate.get(7);
		switch (week) {
			case 1:
				week = 7;
				break;
			case 2:
				week = 1;
				break;
			case 3:
				week = 2;
				break;
			case 4:
				week = 3;
				break;
			case 5:
				week = 4;
				break;
			case 6:
				week = 5;
				break;
			case 7:
				week = 6;
				break;
			default:
				week = 1;
				break;
		}
		timeEntity.setWeek(week);
		// Days in the month use the 1 to 12 month already stored. February consults isLeapYear, so
		// a year divisible by 100 but not by 400 gets 28.
		int month = timeEntity.getMonth();
		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
			timeEntity.setMonthAllDay(31);
		} else if (month == 2) {
			if (isLeapYear(timeEntity)) {
				timeEntity.setMonthAllDay(29);
			} else {
				timeEntity.setMonthAllDay(28);
			}
		} else {
			timeEntity.setMonthAllDay(30);
		}
		// Months 1 to 3 map to quarter 1, 4 to 6 to quarter 2, and so on. The month is always 1 to
		// 12 here, so one branch always matches.
		if (timeEntity.getMonth() <= 3) {
			timeEntity.setQuarter(1);
		} else if (timeEntity.getMonth() <= 6) {
			timeEntity.setQuarter(2);
		} else if (timeEntity.getMonth() <= 9) {
			timeEntity.setQuarter(3);
		} else if (timeEntity.getMonth() <= 12) {
			timeEntity.setQuarter(4);
		}

		return timeEntity;
	}
	// 公元年除400余数是0或用4除尽并且不能被100除尽的为闰年
	public static  boolean isLeapYear(EntityConversionTime time){
		//判断是否为闰年
		int year = time.getYear();
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}
	
	/**
	 * Rebuilds a six-part underscore-separated string, such as the one getFormatTime1 produces:
	 * a_b_c_d_e_f becomes "a_b_c d:e:f". Null input, or any number of parts other than six,
	 * returns an empty string. The result is text only; nothing is parsed into milliseconds.
	 */
	public static String formatP6SToMillsByString(String timeStr) {
		if(timeStr == null) {
    		return "";
    	}
    	String[] timeStrs = timeStr.split("_");
    	if(timeStrs == null || timeStrs.length != 6) {
    		return "";
    	}
    	StringBuilder stringBuilder = new StringBuilder();
    	stringBuilder.append(timeStrs[0]).append("_");
    	stringBuilder.append(timeStrs[1]).append("_");
    	stringBuilder.append(timeStrs[2]).append(" ");
    	stringBuilder.append(timeStrs[3]).append(":");
    	stringBuilder.append(timeStrs[4]).append(":");
    	stringBuilder.append(timeStrs[5]);

    	return stringBuilder.toString();
	}
}
