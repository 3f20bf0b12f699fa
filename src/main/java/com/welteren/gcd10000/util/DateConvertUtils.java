/*
 * Formats, parses and shifts date-time values between time zones using SimpleDateFormat and
 * Calendar. The format and parse helpers swallow any exception and return an empty string or null.
 * The zone-shifting methods build on them by moving an instant so that it reads, in the default
 * zone, as the wall-clock time of another zone.
 */
package com.welteren.gcd10000.util;

import android.annotation.SuppressLint;
import android.util.Log;

import com.lingdian.common.tools.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期转换封装类
 */
@SuppressLint("SimpleDateFormat")
public class DateConvertUtils {
	/**
	 * 日期转 String 通过指定格式
	 * @param date
	 * @param format
	 * @param timeZone
	 * @return
	 */
	public static String convertDate(Date date, String format, String... timeZone){
		String result = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// Only the first time-zone argument is used; without one the formatter uses the
			// default zone.
			if (timeZone != null && timeZone.length > 0) {
				TimeZone tz = TimeZone.getTimeZone(timeZone[0]);
				sdf.setTimeZone(tz);
			}
			result = sdf.format(date);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 添加特定字段数值
	 * @param date
	 * @param calendarField
	 * @param amount
	 * @return
	 */
	public static Date addDate(Date date,int calendarField,int amount){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(calendarField, amount);
		return c.getTime();
	}
	
	/**
	 * 根据特定格式转日期
	 * @param date
	 * @param format
	 * @return
	 */
	public static Date convertStrByDate(String date, String format){
		Date result = null;
		try {
			SimpleDateFormat f = new SimpleDateFormat(format);
			// Parsing uses the default zone; any failure, including a pattern mismatch, leaves the
			// result null.
			result = f.parse(date);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 转成北京时间
	 * @param date
	 * @param timeZone
	 * @return
	 */
	public static String beijingTimeZone(String date, String timeZone){
		try {
			if (Tools.isEmpty(date)) {
				return "";
			}
			if (Tools.isEmpty(timeZone)){
				return date;
			}
			
			Calendar devTz = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			// If the string does not match the pattern, parsing yields null and setTime throws;
			// the catch below logs this, and the input string is returned unchanged.
			devTz.setTime(convertStrByDate(date, "yyyy-MM-dd HH:mm:ss"));

			//设备时区偏移量
			int devOffset = devTz.getTimeZone().getOffset(devTz.getTimeInMillis());
			
			//转成北京时间
			Calendar beijinTz = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			int beijinOffset = beijinTz.getTimeZone().getRawOffset();
			
			//按两个时区的偏移量之差换算
			beijinTz.setTimeInMillis(devTz.getTimeInMillis() - devOffset + beijinOffset);
			date = convertDate(beijinTz.getTime(), "yyyy-MM-dd HH:mm:ss");
		} catch (Exception e) {
			Log.e("beijingTimeZone", "date convert beijin time exception,"+ e.getMessage(),e);
		}
		return date;
	}
	
	/**
	 * 将本地时区转成指定时区
	 * @return
	 */
	public static Date convertTimeZone(String timeZone){
		//当前时区时间
		if(Tools.isEmpty(timeZone)){
			return new Date();
		}
		//本地时间
		Calendar localTz = Calendar.getInstance();
		int localOffset = localTz.getTimeZone().getOffset(localTz.getTimeInMillis());
		//指定时区
		Calendar currentTz = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
		currentTz.setTimeZone(TimeZone.getTimeZone(timeZone));
		int currentOffset = currentTz.getTimeZone().getOffset(localTz.getTimeInMillis());
		
		//本地时间转成指定时区
		currentTz.setTimeInMillis(localTz.getTimeInMillis()-localOffset+currentOffset);
		return currentTz.getTime();
	}
}
