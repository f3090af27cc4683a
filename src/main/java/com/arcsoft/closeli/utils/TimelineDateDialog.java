/*
 * A dialog with four wheels (day, hour, minute, second) picks a moment in timeZone between
 * startTime, dayRange days ago, and latestTime, ten seconds before now. The constructor runs
 * initTimeIndexes, which builds the day list and reads the clock fields of both limits.
 * setupContent creates the adapters, applies the selection and ranges through setInitialSelection,
 * and then installs listeners that narrow the ranges again after every wheel change. Only the
 * first day is narrowed from below and only the last day from above. Wheel positions are offsets
 * from each adapter's current minimum, so several places convert between values and positions.
 * canFinish rebuilds the timestamp from the wheels, refuses a time after latestTime, and passes
 * the result to the callback.
 */
package com.arcsoft.closeli.utils;

import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.utils.TimeFormatUtils;
import android.content.Context;

import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.widget.wheel.WheelChangeListener;
import com.arcsoft.closeli.widget.wheel.WheelView;
import com.arcsoft.closeli.widget.wheel.adapter.DateWheelAdapter;
import com.arcsoft.closeli.widget.wheel.adapter.NumericWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import tosee.tocoding.com.en.R;

public class TimelineDateDialog extends BaseActionDialog {

    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private WheelView secondWheel;
    /**
     * Must be non-null, since initTimeIndexes unboxes it. It is replaced by latestTime when
     * dayRange is positive and the value lies outside the range.
     */
    private Long selectedTime;
    /**
     * Number of days back. Zero or less yields a single day entry holding selectedTime.
     */
    private int dayRange;
    private TimeZone timeZone;
    private BaseActionDialog.ResultListener callback;
    /**
     * latestTime minus dayRange days plus ten seconds; its hour, minute and second become the
     * lower bounds on the first day.
     */
    private Long startTime;

    /**
     * Set once in the constructor, so the upper limit does not move while the dialog stays open.
     */
    private Long latestTime;

    /**
     * Shared by both limit conversions in initTimeIndexes; its zone is set there before use.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    DateWheelAdapter<Long> dayAdapter;
    NumericWheelAdapter hourAdapter, minuteAdapter, secondAdapter;
    private final int visibleItems = 7;

    /**
     * One millisecond value per day-wheel entry, oldest first. Index 0 is the first day and the
     * last index is latestTime itself.
     */
    private List<Long> dayTimestamps = new ArrayList<>();
    private Context context3;

    /**
     * The day list and the limit indexes are computed here, and setupContent and canFinish later
     * read them.
     */
    public TimelineDateDialog(Context context, int theme, int dayRange, Long selectedTime, TimeZone timeZone, BaseActionDialog.ResultListener callback) {
        super(context, theme, callback);
        this.context3 = context;
        this.callback = callback;
        this.dayRange = dayRange;
        this.selectedTime = selectedTime;
        this.timeZone = timeZone;
        initTimeIndexes();
    }

    @Override
    int getLayoutId() {
        return R.layout.iot_dialog_timeline_choose;
    }

    @Override
    void setupContent() {
        dayWheel = findViewById(R.id.wl_m_d);
        hourWheel = findViewById(R.id.wl_hour);
        minuteWheel = findViewById(R.id.wl_minute);
        secondWheel = findViewById(R.id.wl_second);

        // The day wheel shows dayTimestamps in timeZone, so day positions map one-to-one to list
        // indexes.
        dayAdapter = new DateWheelAdapter<>(context3, dayTimestamps, 3, timeZone);
        dayWheel.setVisibleItems(visibleItems);
        dayWheel.setViewAdapter(dayAdapter);

        // Each numeric wheel starts with its full range; setMinValue and setMaxValue narrow it
        // later.
        hourAdapter = new NumericWheelAdapter(context3, 0, 23, R.layout.iot_wheel_text_center, R.id.wheel_text_center, "%02d");
        hourWheel.setVisibleItems(visibleItems);
        hourWheel.setViewAdapter(hourAdapter);

        minuteAdapter = new NumericWheelAdapter(context3, 0, 59, R.layout.iot_wheel_text_center, R.id.wheel_text_center, "%02d");
        minuteWheel.setVisibleItems(visibleItems);
        minuteWheel.setViewAdapter(minuteAdapter);

        secondAdapter = new NumericWheelAdapter(context3, 0, 59, R.layout.iot_wheel_text_center, R.id.wheel_text_center, "%02d");
        secondWheel.setVisibleItems(visibleItems);
        secondWheel.setViewAdapter(secondAdapter);

        // Initial positions are applied before any listener is attached, so setting them does not
        // run the narrowing listeners.
        setInitialSelection();
        addWheelListeners();
    }

    /**
     * The start fields hold the clock fields of startTime, the lower bounds on the first day. The
     * cur fields hold those of latestTime, the upper bounds on the last day.
     */
    int startHourIndex = 0, curHourIndex = 0;
    int startMinuteIndex = 0, curMinuteIndex = 0;
    int startSecondIndex = 0, curSecondIndex = 0;

    // Narrows the hour, minute and second ranges on the first and last day so the selection stays within the allowed period
    private void addWheelListeners() {
        // Reads the current hour, minute and second as values rather than positions before any
        // range changes, then places each value back into its new range. A null item is read as
        // "-1".
        dayWheel.addChangingListener(new WheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String curSelectHour = hourAdapter.getItem(hourWheel.getCurrentItem()) != null ? hourAdapter.getItem(hourWheel.getCurrentItem()).toString() : "-1";
                String curSelectMinute = minuteAdapter.getItem(minuteWheel.getCurrentItem()) != null ? minuteAdapter.getItem(minuteWheel.getCurrentItem()).toString() : "-1";
                String curSelectSecond = secondAdapter.getItem(secondWheel.getCurrentItem()) != null ? secondAdapter.getItem(secondWheel.getCurrentItem()).toString() : "-1";
                Logger.debug("IotTimelineDateDialog", "curSelectHour is " + curSelectHour + ", curSelectMinute is " + curSelectMinute + ", curSelectSecond is " + curSelectSecond);

                // On the first day, hours run from startHourIndex, so the position is the value
                // minus that minimum. With startHourIndex 14, hour 16 lands at position 2 and hour
                // 9 is clamped to position 0, which is hour 14.
                if (newValue == 0) {
                    hourAdapter.setMinValue(startHourIndex);
                    hourAdapter.setMaxValue(23);
                    hourWheel.setCyclic(true);
                    if (Integer.valueOf(curSelectHour) < startHourIndex) {
                        hourWheel.setCurrentItem(0);
                    } else {
                        hourWheel.setCurrentItem(Integer.valueOf(curSelectHour) - startHourIndex);
                    }
                } else if (newValue == dayTimestamps.size() - 1) {
                    // On the last day, hours end at curHourIndex. With curHourIndex 10, a previous
                    // hour of 15 is clamped to position 10, which is hour 10, because the minimum
                    // is 0.
                    hourAdapter.setMinValue(0);
                    hourAdapter.setMaxValue(curHourIndex);
                    hourWheel.setCyclic(true);
                    if (Integer.valueOf(curSelectHour) > curHourIndex) {
                        hourWheel.setCurrentItem(curHourIndex);
                    } else {
                        hourWheel.setCurrentItem(Integer.valueOf(curSelectHour));
                    }
                } else {
                    hourAdapter.setMinValue(0);
                    hourAdapter.setMaxValue(23);
                    hourWheel.setCyclic(true);
                    // In middle days a missing hour ("-1") moves the wheel to 23.
                    if (curSelectHour.equalsIgnoreCase("-1")) {
                        hourWheel.setCurrentItem(23);
                    } else {
                        hourWheel.setCurrentItem(Integer.valueOf(curSelectHour));
                    }
                }
                // On the first day, position 0 means hour startHourIndex, so minutes are narrowed
                // only when the hour equals startTime's hour.
                if (newValue == 0 && hourWheel.getCurrentItem() == 0) {
                    minuteAdapter.setMinValue(startMinuteIndex);
                    minuteAdapter.setMaxValue(59);
                    minuteWheel.setCyclic(true);
                    if (Integer.valueOf(curSelectMinute) < startMinuteIndex) {
                        minuteWheel.setCurrentItem(0);
                    } else {
                        minuteWheel.setCurrentItem(Integer.valueOf(curSelectMinute) - startMinuteIndex);
                    }
                } else if (newValue == dayTimestamps.size() - 1 && (Integer.valueOf(curSelectHour) == curHourIndex)) {
                    // This last-day test compares the hour value read at the top of the listener
                    // with curHourIndex, not the clamped wheel position.
                    minuteAdapter.setMinValue(0);
                    minuteAdapter.setMaxValue(curMinuteIndex);
                    minuteWheel.setCyclic(true);
                    if (Integer.valueOf(curSelectMinute) > curMinuteIndex) {
                        minuteWheel.setCurrentItem(curMinuteIndex);
                    } else {
                        minuteWheel.setCurrentItem(Integer.valueOf(curSelectMinute));
                    }
                } else {
                    minuteAdapter.setMinValue(0);
                    minuteAdapter.setMaxValue(59);
                    minuteWheel.setCyclic(true);
                    if (curSelectMinute.equalsIgnoreCase("-1")) {
                        minuteWheel.setCurrentItem(59);
                    } else {
                        minuteWheel.setCurrentItem(Integer.valueOf(curSelectMinute));
                    }
                }

                // Seconds are narrowed from below only when day, hour and minute all sit at their
                // first position, which is exactly startTime's hour and minute.
                if (newValue == 0 && hourWheel.getCurrentItem() == 0 && minuteWheel.getCurrentItem() == 0) {
                    secondAdapter.setMinValue(startSecondIndex);
                    secondAdapter.setMaxValue(59);
                    secondWheel.setCyclic(true);
                    if (Integer.valueOf(curSelectSecond) < startSecondIndex) {
                        secondWheel.setCurrentItem(0);
                    } else {
                        secondWheel.setCurrentItem(Integer.valueOf(curSelectSecond) - startSecondIndex);
                    }
                } else if (newValue == dayTimestamps.size() - 1 && (Integer.valueOf(curSelectHour) == curHourIndex && Integer.valueOf(curSelectMinute) == curMinuteIndex)) {
                    secondAdapter.setMinValue(0);
                    secondAdapter.setMaxValue(curSecondIndex);
                    secondWheel.setCyclic(true);
                    if (Integer.valueOf(curSelectSecond) > curSecondIndex) {
                        secondWheel.setCurrentItem(curSecondIndex);
                    } else {
                        secondWheel.setCurrentItem(Integer.valueOf(curSelectSecond));
                    }
                } else {
                    secondAdapter.setMinValue(0);
                    secondAdapter.setMaxValue(59);
                    secondWheel.setCyclic(true);
                    if (curSelectSecond.equalsIgnoreCase("-1")) {
                        secondWheel.setCurrentItem(59);
                    } else {
                        secondWheel.setCurrentItem(Integer.valueOf(curSelectSecond));
                    }
                }
            }
        });

        // Changing the hour updates only minutes and seconds. On the first day, newValue 0 means
        // hour startHourIndex; on the last day, positions equal values because the minimum is 0.
        hourWheel.addChangingListener(new WheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String curSelectMinute = minuteAdapter.getItem(minuteWheel.getCurrentItem()) != null ? minuteAdapter.getItem(minuteWheel.getCurrentItem()).toString() : "-1";
                String curSelectSecond = secondAdapter.getItem(secondWheel.getCurrentItem()) != null ? secondAdapter.getItem(secondWheel.getCurrentItem()).toString() : "-1";

                if (dayWheel.getCurrentItem() == 0 && newValue == 0) {
                    minuteAdapter.setMinValue(startMinuteIndex);
                    minuteAdapter.setMaxValue(59);
                    minuteWheel.setCyclic(true);
                    if (Integer.valueOf(curSelectMinute) < startMinuteIndex) {
                        minuteWheel.setCurrentItem(0);
                    } else {
                        minuteWheel.setCurrentItem(Integer.valueOf(curSelectMinute) - startMinuteIndex);
                    }
                } else if (dayWheel.getCurrentItem() == dayTimestamps.size() - 1 && newValue == curHourIndex) {
                    minuteAdapter.setMinValue(0);
                    minuteAdapter.setMaxValue(curMinuteIndex);
                    minuteWheel.setCyclic(true);
                    if (Integer.valueOf(curSelectMinute) > curMinuteIndex) {
                        minuteWheel.setCurrentItem(curMinuteIndex);
                    } else {
                        minuteWheel.setCurrentItem(Integer.valueOf(curSelectMinute));
                    }
                } else {
                    minuteAdapter.setMinValue(0);
                    minuteAdapter.setMaxValue(59);
                    minuteWheel.setCyclic(true);
                    if (curSelectMinute.equalsIgnoreCase("-1")) {
                        minuteWheel.setCurrentItem(59);
                    } else {
                        minuteWheel.setCurrentItem(Integer.valueOf(curSelectMinute));
                    }
                }

                if (dayWheel.getCurrentItem() == 0 && newValue == 0 && minuteWheel.getCurrentItem() == 0) {
                    secondAdapter.setMinValue(startSecondIndex);
                    secondAdapter.setMaxValue(59);
                    secondWheel.setCyclic(true);
                    if (Integer.valueOf(curSelectSecond) < startSecondIndex) {
                        secondWheel.setCurrentItem(0);
                    } else {
                        secondWheel.setCurrentItem(Integer.valueOf(curSelectSecond) - startSecondIndex);
                    }
                } else if (dayWheel.getCurrentItem() == dayTimestamps.size() - 1 && newValue == curHourIndex && (minuteWheel.getCurrentItem() == curMinuteIndex)) {
                    // Here the minute position stands for the minute value, which holds because
                    // the minute minimum is 0 on the last day.
                    secondAdapter.setMinValue(0);
                    secondAdapter.setMaxValue(curSecondIndex);
                    secondWheel.setCyclic(true);
                    if (Integer.valueOf(curSelectSecond) > curSecondIndex) {
                        secondWheel.setCurrentItem(curSecondIndex);
                    } else {
                        secondWheel.setCurrentItem(Integer.valueOf(curSelectSecond));
                    }
                } else {
                    secondAdapter.setMinValue(0);
                    secondAdapter.setMaxValue(59);
                    secondWheel.setCyclic(true);
                    if (curSelectSecond.equalsIgnoreCase("-1")) {
                        secondWheel.setCurrentItem(59);
                    } else {
                        secondWheel.setCurrentItem(Integer.valueOf(curSelectSecond));
                    }
                }
            }
        });

        // Changing the minute updates only the seconds wheel, using the same first-day and
        // last-day rules.
        minuteWheel.addChangingListener(new WheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String curSelectSecond = secondAdapter.getItem(secondWheel.getCurrentItem()) != null ? secondAdapter.getItem(secondWheel.getCurrentItem()).toString() : "-1";

                // Positions 0 on the first day mean startTime's hour and minute, so the seconds
                // must start at startSecondIndex.
                if (dayWheel.getCurrentItem() == 0 && hourWheel.getCurrentItem() == 0 && newValue == 0) {
                    secondAdapter.setMinValue(startSecondIndex);
                    secondAdapter.setMaxValue(59);
                    secondWheel.setCyclic(true);
                    if (Integer.valueOf(curSelectSecond) < startSecondIndex) {
                        secondWheel.setCurrentItem(0);
                    } else {
                        secondWheel.setCurrentItem(Integer.valueOf(curSelectSecond) - startSecondIndex);
                    }
                } else if (dayWheel.getCurrentItem() == dayTimestamps.size() - 1 && hourWheel.getCurrentItem() == curHourIndex && newValue == curMinuteIndex) {
                    secondAdapter.setMinValue(0);
                    secondAdapter.setMaxValue(curSecondIndex);
                    secondWheel.setCyclic(true);
                    if (Integer.valueOf(curSelectSecond) > curSecondIndex) {
                        secondWheel.setCurrentItem(curSecondIndex);
                    } else {
                        secondWheel.setCurrentItem(Integer.valueOf(curSelectSecond));
                    }
                } else {
                    secondAdapter.setMinValue(0);
                    secondAdapter.setMaxValue(59);
                    secondWheel.setCyclic(true);
                    if (curSelectSecond.equalsIgnoreCase("-1")) {
                        secondWheel.setCurrentItem(59);
                    } else {
                        secondWheel.setCurrentItem(Integer.valueOf(curSelectSecond));
                    }
                }
            }
        });
    }

    //选中的时间点，开始时间点
    private void initTimeIndexes() {
        // latestTime is ten seconds behind now, and the ten seconds are added back for startTime.
        // With dayRange 7, startTime equals latestTime minus 604,800,000 ms plus 10,000 ms.
        latestTime = System.currentTimeMillis() - 10000;
        startTime = latestTime - dayRange * 24 * 3600 * 1000L + 10000;
        if (dayRange > 0) {
            // A selection older than dayRange days before now, or newer than latestTime, is reset
            // to latestTime.
            if (System.currentTimeMillis() - dayRange * 24 * 3600 * 1000L > selectedTime || selectedTime > latestTime) {
                selectedTime = latestTime;
            }
            long dayRangeStart = latestTime - dayRange * 24 * 3600 * 1000L;
            // Adds dayRange + 1 entries one day apart, each at latestTime's time of day. With
            // dayRange 3 the entries are latestTime minus 3, 2, 1 and 0 days.
            for (int i = 0; dayRangeStart <= latestTime && i <= dayRange; i++, dayRangeStart += 24 * 3600 * 1000L) {
                dayTimestamps.add(dayRangeStart);
            }
        } else {
            // With no range the only entry is selectedTime, not clamped, so the first and last day
            // are both index 0.
            dayTimestamps.add(selectedTime);
        }

        try {
            dateFormat.setTimeZone(timeZone);
            String sf = dateFormat.format(new Date(startTime)); // 要转换的毫秒数
            // Each time is formatted and parsed back in timeZone. The Calendar
            // then reads the resulting clock fields in timeZone.
            Date startDate = dateFormat.parse(sf);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.setTimeZone(timeZone);
            // For a startTime showing 14:05:30 in timeZone, the start indexes become 14, 5 and 30.
            startHourIndex = calendar.get(Calendar.HOUR_OF_DAY);
            startMinuteIndex = calendar.get(Calendar.MINUTE);
            startSecondIndex = calendar.get(Calendar.SECOND);
            Logger.info("IotTimelineDateDialog", "startHourIndex is " + startHourIndex + ", startMinuteIndex is " + startMinuteIndex + ", startSecondIndex is " + startSecondIndex);
        } catch (ParseException e) {
            Logger.info("IotTimelineDateDialog", "ParseException date invalid");
        }
        try {
            String sf = dateFormat.format(new Date(latestTime)); // 要转换的毫秒数
            dateFormat.setTimeZone(timeZone);
            Date latestDate = dateFormat.parse(sf);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(latestDate);
            calendar.setTimeZone(timeZone);
            // For a latestTime showing 09:41:12, the cur indexes become 9, 41 and 12.
            curHourIndex = calendar.get(Calendar.HOUR_OF_DAY);
            curMinuteIndex = calendar.get(Calendar.MINUTE);
            curSecondIndex = calendar.get(Calendar.SECOND);
            Logger.info("IotTimelineDateDialog", "curHourIndex is " + curHourIndex + ", curMinuteIndex is " + curMinuteIndex + ", curSecondIndex is " + curSecondIndex);
        } catch (ParseException e) {
            Logger.info("IotTimelineDateDialog", "ParseException date invalid");
        }
    }

    /**
     * Compares each entry's start of day in timeZone with that of selectedTime and returns the
     * first matching index. It returns -1 when no entry falls on the same day.
     */
    public int findSelectedDayIndex() {
        List<Long> startOfDayTimestamps = new ArrayList<>();
        for (int i = 0; i < dayTimestamps.size(); i++) {
            startOfDayTimestamps.add(TimeFormatUtils.getStartOfDayMillisInZone(dayTimestamps.get(i), timeZone));
        }
        return startOfDayTimestamps.indexOf(TimeFormatUtils.getStartOfDayMillisInZone(selectedTime, timeZone));
    }

    /**
     * Applies the same narrowing rules as the listeners, driven by the selected day index and by
     * selectedTime's hour and minute as values.
     */
    private void setInitialSelection() {
        Calendar selectedCalendar = Calendar.getInstance();
        // The instant is set before the zone, so the fields read below are selectedTime's clock
        // time in timeZone.
        selectedCalendar.setTimeInMillis(selectedTime);
        selectedCalendar.setTimeZone(timeZone);

        int berforeDayCount = findSelectedDayIndex();
        int hour = selectedCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = selectedCalendar.get(Calendar.MINUTE);
        int second = selectedCalendar.get(Calendar.SECOND);
        // The first-day test comes first, so a one-entry list gets the first-day hour bounds
        // (startHourIndex to 23), not the last-day ones.
        if (berforeDayCount == 0) {
            hourAdapter.setMinValue(startHourIndex);
            hourAdapter.setMaxValue(23);
            hourWheel.setCyclic(true);
        } else if (berforeDayCount == dayTimestamps.size() - 1) {
            hourAdapter.setMinValue(0);
            hourAdapter.setMaxValue(curHourIndex);
            hourWheel.setCyclic(true);
        } else {
            hourAdapter.setMinValue(0);
            hourAdapter.setMaxValue(23);
            hourWheel.setCyclic(true);
        }


        // Minutes are narrowed only when the selected hour equals the boundary hour of the
        // boundary day.
        if (berforeDayCount == 0 && hour == startHourIndex) {
            minuteAdapter.setMinValue(startMinuteIndex);
            minuteAdapter.setMaxValue(59);
            minuteWheel.setCyclic(true);
        } else if (berforeDayCount == dayTimestamps.size() - 1 && hour == curHourIndex) {
            minuteAdapter.setMinValue(0);
            minuteAdapter.setMaxValue(curMinuteIndex);
            minuteWheel.setCyclic(true);
        } else {
            minuteAdapter.setMinValue(0);
            minuteAdapter.setMaxValue(59);
            minuteWheel.setCyclic(true);
        }


        if (berforeDayCount == 0 && hour == startHourIndex && minute == startMinuteIndex) {
            secondAdapter.setMinValue(startSecondIndex);
            secondAdapter.setMaxValue(59);
            secondWheel.setCyclic(true);
        } else if (berforeDayCount == dayTimestamps.size() - 1 && hour == curHourIndex && minute == curMinuteIndex) {
            secondAdapter.setMinValue(0);
            secondAdapter.setMaxValue(curSecondIndex);
            secondWheel.setCyclic(true);
        } else {
            secondAdapter.setMinValue(0);
            secondAdapter.setMaxValue(59);
            secondWheel.setCyclic(true);
        }

        dayWheel.setCurrentItem(berforeDayCount);
        // Positions are relative to each adapter's minimum. On the first day the adapter begins at
        // startHourIndex, so the raised minimum is subtracted.
        hourWheel.setCurrentItem(berforeDayCount == 0 ? hour - startHourIndex : hour);
        // The minute offset applies only when the minute adapter starts at startMinuteIndex. With
        // startMinuteIndex 5, minute 20 becomes position 15.
        minuteWheel.setCurrentItem(berforeDayCount == 0 && hour == startHourIndex ? minute - startMinuteIndex : minute);
        secondWheel.setCurrentItem(berforeDayCount == 0 && hour == startHourIndex && minute == startMinuteIndex ? second - startSecondIndex : second);
    }


    @Override
    boolean canFinish() {

        // The values are read through the adapters, so they are real clock values and do not
        // depend on the adapters' minimums.
        String curSelectHour = hourAdapter.getItem(hourWheel.getCurrentItem()) != null ? hourAdapter.getItem(hourWheel.getCurrentItem()).toString() : "-1";
        String curSelectMinute = minuteAdapter.getItem(minuteWheel.getCurrentItem()) != null ? minuteAdapter.getItem(minuteWheel.getCurrentItem()).toString() : "-1";
        String curSelectSecond = secondAdapter.getItem(secondWheel.getCurrentItem()) != null ? secondAdapter.getItem(secondWheel.getCurrentItem()).toString() : "-1";
        Logger.debug("IotTimelineDateDialog", "curSelectHour is " + curSelectHour + ", curSelectMinute is " + curSelectMinute + ", curSelectSecond is " + curSelectSecond);

        // The date comes from the chosen day entry and the hour, minute and second from the
        // wheels, all set in timeZone. A day entry at 09:41:12 with wheels at 08:00:00 gives the
        // same date at 08:00:00.
        Long dayTimeStamp = dayTimestamps.get(dayWheel.getCurrentItem());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timeZone);
        calendar.setTimeInMillis(dayTimeStamp);
        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(curSelectHour));
        calendar.set(Calendar.MINUTE, Integer.valueOf(curSelectMinute));
        calendar.set(Calendar.SECOND, Integer.valueOf(curSelectSecond));
        // A time after latestTime shows a toast and returns false, so the dialog does not finish.
        if (calendar.getTimeInMillis() > latestTime) {
            SystemUtils.showLongToast(context3, "不能超过当前直播时间，请重新选择。");
            return false;
        }
        if (callback != null) {
            // The callback receives the time formatted in timeZone and the milliseconds as a
            // decimal string.
            callback.onResult(DateFormatters.formatWithZone(calendar.getTimeInMillis(), DateFormatters.shortDateTimeFormat, timeZone), calendar.getTimeInMillis() + "");
        }
        return true;
    }
}
