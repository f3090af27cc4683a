/*
 * A View subclass for the live screen's event timeline. As shown, it draws nothing itself and
 * provides only the public totalDays span for other code to read.
 */
package com.arcsoft.closeli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The event timeline of the live screen.
 */
public class NewTimeline extends View {

    /**
     * How many days, today included, the timeline reaches back: the 30-day history window the
     * live screen's timeline worker loads.
     */
    public static final int totalDays = 30;

    public NewTimeline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
