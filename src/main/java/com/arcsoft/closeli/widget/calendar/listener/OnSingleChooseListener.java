/*
 * Interface through which the calendar reports the day the user tapped, along with the tapped
 * view.
 */
package com.arcsoft.closeli.widget.calendar.listener;

import android.view.View;

import com.arcsoft.closeli.widget.calendar.model.CalendarDate;

/**
 * Told when the user picks a day.
 */
public interface OnSingleChooseListener {
    void onDateChosen(View view, CalendarDate date);
}
