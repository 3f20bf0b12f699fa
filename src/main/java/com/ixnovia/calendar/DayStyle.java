package com.ixnovia.calendar;

/**
 * Weekday order of the month grid.
 */
public class DayStyle {

	/**
	 * The Calendar.DAY_OF_WEEK of grid column index (0-6) when weeks start on iFirstDayOfWeek. With a
	 * Monday start, column 0 is MONDAY and column 6 is SUNDAY.
	 */
	public static int getWeekDay(int index, int iFirstDayOfWeek) {
		return (iFirstDayOfWeek - 1 + index) % 7 + 1;
	}
}
