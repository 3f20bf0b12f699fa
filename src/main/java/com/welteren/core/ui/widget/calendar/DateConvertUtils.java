package com.welteren.core.ui.widget.calendar;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateConvertUtils {

	/**
	 * Any failure, such as a bad pattern or a null date, yields "" instead of an exception. Only
	 * the first time zone ID is used; with none, the device's default zone applies.
	 */
	public static String convertDate(Date data, String formatter, String... timeZoneStr) {
		String result = "";
		try {
			SimpleDateFormat sd = new SimpleDateFormat(formatter);
			if (timeZoneStr != null && timeZoneStr.length > 0) {
				TimeZone tz = TimeZone.getTimeZone(timeZoneStr[0]);
				sd.setTimeZone(tz);
			}
			
			result = sd.format(data);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 
	 * 给日期加减常量
	 * 
	 * @param date
	 *            例（new Date()）
	 * @param calendarTpye
	 *            例（Calendar.HOUR_OF_DAY）
	 * @param day
	 *            （时间3,分钟3）
	 * @return
	 */
	public static Date addDate(Date date, int calendarTpye, int day) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(calendarTpye, day);
		date = cal.getTime();
		return date;
	}

	/**
	 * Parses in the device's default zone and returns null when the text does not match the
	 * format.
	 */
	public static Date convertStrByDate(String dateStr, String format) {
		Date date = null;
		try {
			date = new SimpleDateFormat(format).parse(dateStr);
		} catch (Exception e) {

		}

		return date;
	}

	/**
	 * 
	 * 时间转成北京时间
	 * 
	 * @param dateStr
	 *            yyyy-MM-dd HH:mm:ss
	 */
	public static String beijingTimeZone(String dateStr, String tempTimeZone) {
		try {
			if (null == dateStr || "".equals(dateStr)) return "";
			if (null == tempTimeZone || "".equals(tempTimeZone)) return dateStr;
			
			TimeZone tz = TimeZone.getTimeZone(tempTimeZone);
			Calendar cal = Calendar.getInstance(tz);
			cal.setTime(convertStrByDate(dateStr, "yyyy-MM-dd HH:mm:ss"));
			int devOffset = cal.getTimeZone().getOffset(cal.getTimeInMillis());

			// 转北京时区
			TimeZone beijingZone = TimeZone.getTimeZone("GMT+08:00");
			Calendar beijingCal = Calendar.getInstance(beijingZone);
			int beijingOffset = beijingCal.getTimeZone().getOffset(cal.getTimeInMillis());

			// The offsets at the given time are used, so daylight saving counts. Parsing and formatting
			// both use the device zone, which cancels out: 10:00 given for GMT+01:00 becomes
			// 17:00. A parse failure is caught and the input is returned unchanged.
			long time = cal.getTimeInMillis() - devOffset + beijingOffset;
			beijingCal.setTimeInMillis(time);
			dateStr = convertDate(beijingCal.getTime(), "yyyy-MM-dd HH:mm:ss");
		} catch (Exception e) {
			Log.e("beijingTimeZone", "date convert beijin time exception," + e.getMessage(), e);
		}
		return dateStr;
	}
	
	/**
	 * 客户端显示时间。根据时区，切换时间
	 * @param tempTimeZone  时区ID
	 * @return
	 */
	public static Date convertTimeZone(String tempTimeZone) {
		// Shifts the current instant so that formatting it in the device zone shows the wall time
		// of tempTimeZone. With the device at GMT+08:00 and the target at GMT+01:00, the result is
		// 7 hours earlier. The offsets now are used, so daylight saving counts.
		if (null == tempTimeZone || "".equals(tempTimeZone)) return new Date();
		
		Calendar now = Calendar.getInstance();
		int localOffset = now.getTimeZone().getOffset(now.getTimeInMillis());

		TimeZone tz = TimeZone.getTimeZone(tempTimeZone);
		Calendar cal = Calendar.getInstance(tz);
		cal.setTimeZone(TimeZone.getTimeZone(tempTimeZone));
		long time = now.getTimeInMillis() - localOffset + cal.getTimeZone().getOffset(now.getTimeInMillis());
		cal.setTimeInMillis(time);
		
		return cal.getTime();
	}
}
