/*
 * Holds the fields of one moment as plain ints, each 0 until its setter runs. Nothing here
 * computes or checks them, so the ranges hold only as far as the code that fills the object keeps
 * them. Day of month, week, month length and quarter can be set but can't be read back through
 * this class.
 */
package com.velleno.vstream.model;

/**
 * A moment split into its fields: month 1 to 12, week 1 (Monday) to 7, the days of its month and its quarter.
 */
public class EntityConversionTime {

    private int year;
    private int month;
    private int dayOfMonth;
    private int hourOfDay;
    private int minute;
    private int second;
    private int week;
    private int monthAllDay;
    private int quarter;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public void setHourOfDay(int hourOfDay) {
        this.hourOfDay = hourOfDay;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setMonthAllDay(int monthAllDay) {
        this.monthAllDay = monthAllDay;
    }

    public void setQuarter(int quarter) {
        this.quarter = quarter;
    }
}
