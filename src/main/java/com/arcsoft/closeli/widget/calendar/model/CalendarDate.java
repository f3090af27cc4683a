/*
 * Holds one picked calendar day as three fixed ints. It is built with a 1-based month and returned
 * as a fresh array.
 */
package com.arcsoft.closeli.widget.calendar.model;

/**
 * A day of the calendar.
 */
public class CalendarDate {
    private final int year;
    private final int month;
    private final int day;

    /**
     * month is 1-based (1 = January).
     */
    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * {year, month (1-based), day of month}.
     */
    public int[] getDate() {
        // A new array on each call, so a caller that changes it leaves this date as it was.
        return new int[]{year, month, day};
    }
}
