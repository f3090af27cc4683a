package com.arcsoft.closeli.widget.calendar.listener;

/**
 * Told when the calendar turns to another month.
 */
public interface OnPagerChangeListener {
    /**
     * date is {year, month (1-based), day} of the month now shown.
     */
    void onPagerChanged(int[] date);
}
