/*
 * Gregorian date helpers: a leap-year test, the length of a month, and the weekday of a month's
 * 1st with Sunday as 0. Both getters also store their last result in a field.
 */
package com.welteren.core.ui.widget.calendar;

import java.util.Calendar;

public class SpecialCalendar {

    private int daysOfMonth = 0;      //某月的天数
    private int dayOfWeek = 0;     //具体某一天是星期几
    
    //判断是否是闰年
    public boolean isLeapYear(int year) { 
        // 2000 is a leap year, 1900 is not, and 2024 is.
        if (year % 100 == 0 && year % 400 == 0) {
			return true; 
		} else return year % 100 != 0 && year % 4 == 0;
    }
 
    //返回某月的天数
    public int getDaysOfMonth(boolean isLeapyear, int month) {
    	
    	switch (month) {
	        case 1:
	        case 3:
	        case 5:
	        case 7:
	        case 8:
	        case 10:
	        case 12:
	        	daysOfMonth = 31;
	        	break;
	        case 4:
	        case 6:
	        case 9:
	        case 11:	
	        	daysOfMonth = 30;
	        	break;
	        case 2:
	            if (isLeapyear) {
	            	daysOfMonth = 29;
	            } else {
	            	daysOfMonth = 28;
	            }
	    }
	    // A month outside 1 to 12 matches no case, so the value left from the previous call is
	    // returned (0 on the first call).
	    return daysOfMonth;
    }
 
    //返回某年某月1日是星期几
    //星期日为0，星期一为1.......
    public int getWeekdayOfMonth(int year, int month)
    {
    	Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, and DAY_OF_WEEK counts Sunday as 1, hence the two
        // adjustments.
        cal.set(year, month - 1, 1); 
        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return dayOfWeek;
       
    }
}
