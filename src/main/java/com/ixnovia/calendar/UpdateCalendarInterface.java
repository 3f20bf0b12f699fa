/*
 * Receives CalendarView's month changes and day selections, with months 1-based.
 */
package com.ixnovia.calendar;

public interface UpdateCalendarInterface {
    void updateCalendar(int nYear,int nMonth);
    void selectDay(int nYear,int nMonth,int nDay, boolean isRecord);
}
