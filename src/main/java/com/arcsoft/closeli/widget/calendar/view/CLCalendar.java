/*
 * Shows twelve months in a ViewPager, one MonthView page per month, ending on the current month,
 * and lets the user pick one day no later than today. Page months, the today mark and the
 * future-day check all derive from the shared today field. The shared selected array holds the
 * picked day for every page. A tap goes from MonthView.onTouchEvent to onDayPicked, which stores
 * the day, redraws the loaded pages and tells the OnSingleChooseListener. A swipe reports the new
 * page's month to the OnPagerChangeListener. Only refresh moves today forward.
 */
package com.arcsoft.closeli.widget.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.closeli.widget.calendar.listener.OnPagerChangeListener;
import com.arcsoft.closeli.widget.calendar.listener.OnSingleChooseListener;
import com.arcsoft.closeli.widget.calendar.model.CalendarDate;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import tosee.tocoding.com.en.R;

/**
 * Month calendar for picking one day: one page per month, the last page is the current month,
 * days after today cannot be picked. Starts on today.
 */
public class CLCalendar extends ViewPager {
    /**
     * Page count: position 11 is today's month and position 0 is eleven months back.
     */
    private static final int MONTH_COUNT = 12;
    /**
     * Rows of a month page: 1 title + 1 weekday line + 6 weeks = 8. These rows fix the wrap height
     * in onMeasure, and the first two are skipped by day drawing and touch mapping.
     */
    private static final int ROWS = 8;

    /**
     * Read for page months, the today colour and the future check, so it must be replaced
     * (refresh) before those can move past the day the view was built.
     */
    private Calendar today = Calendar.getInstance();
    /**
     * {year, month (1-based), day}. It starts at today and is replaced only by onDayPicked, which
     * never accepts a day after today.
     */
    private int[] selected;
    private OnPagerChangeListener pagerChangeListener;
    private OnSingleChooseListener singleChooseListener;
    private final MonthAdapter monthAdapter = new MonthAdapter();

    public CLCalendar(Context context) {
        this(context, null);
    }

    public CLCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        selected = dateOf(today);
        setAdapter(monthAdapter);
        // Runs before the page listener below is added, so opening on today's month is never
        // reported as a page change.
        setCurrentItem(MONTH_COUNT - 1);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pagerChangeListener != null) {
                    int[] month = monthOfPage(position);
                    // A page that holds the selection reports the selected day. Any other month
                    // reports day 1, e.g. swiping away from a pick of day 17 reports {year, month,
                    // 1}.
                    int day = (selected[0] == month[0] && selected[1] == month[1]) ? selected[2] : 1;
                    pagerChangeListener.onPagerChanged(new int[]{month[0], month[1], day});
                }
            }
        });
    }

    public void setPagerChangeListener(OnPagerChangeListener listener) {
        this.pagerChangeListener = listener;
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        this.singleChooseListener = listener;
    }

    /**
     * Takes up the current day again (the calendar may have been kept across midnight).
     */
    public void refresh() {
        // A new instance is taken, never an update of the old one, so monthOfPage's clone always
        // starts from the new day.
        today = Calendar.getInstance();
        // The adapter answers POSITION_NONE, so every page is rebuilt with months counted from the
        // new today. selected is kept, even if its month has left the range.
        monthAdapter.notifyDataSetChanged();
    }

    private static int[] dateOf(Calendar calendar) {
        // Calendar.MONTH is 0-based, hence the +1, so all int[] dates in this class use 1-based
        // months.
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * {year, month (1-based)} shown on the page.
     */
    private int[] monthOfPage(int position) {
        // Cloned so that moving the calendar leaves today untouched.
        Calendar calendar = (Calendar) today.clone();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Example: position 10 is one month back, and from month 1 Calendar.add rolls back to
        // month 12 of the previous year. Setting day 1 first keeps the day of month from
        // mattering.
        calendar.add(Calendar.MONTH, position - (MONTH_COUNT - 1));
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1};
    }

    /**
     * Compares year, then month, then day, so e.g. any day of an earlier year is never after
     * today.
     */
    private boolean isAfterToday(int year, int month, int day) {
        int[] now = dateOf(today);
        if (year != now[0]) {
            return year > now[0];
        }
        if (month != now[1]) {
            return month > now[1];
        }
        return day > now[2];
    }

    private void onDayPicked(View view, int year, int month, int day) {
        selected = new int[]{year, month, day};
        // Every loaded page is redrawn, because the old mark can sit on a neighbouring page the
        // ViewPager keeps attached.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
        if (singleChooseListener != null) {
            singleChooseListener.onDateChosen(view, new CalendarDate(year, month, day));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With wrap_content the height is forced to the eight rows, e.g. at density 2: 8 × 80 px =
        // 640 px plus padding. An exact height from the parent is kept.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = ROWS * rowHeight(getContext()) + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static int rowHeight(Context context) {
        // A 40 dp row converted to pixels for the current screen. The drawing, the touch mapping
        // and the measured height all use this same value.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
    }

    private class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return MONTH_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The month is fixed when the page is built, so only a rebuild (refresh) moves it.
            int[] month = monthOfPage(position);
            MonthView view = new MonthView(container.getContext(), month[0], month[1]);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt on refresh, as the current month may have changed.
            return POSITION_NONE;
        }
    }

    /**
     * One month: a title line, the weekday names and up to six weeks of days.
     */
    private class MonthView extends View {
        private final int year;
        private final int month;
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Fills the circle behind the selected day, in the same accent colour used for today's
         * number.
         */
        private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int accentColor;

        MonthView(Context context, int year, int month) {
            super(context);
            this.year = year;
            this.month = month;
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
            accentColor = context.getResources().getColor(R.color.app_base);
            markPaint.setColor(accentColor);
        }

        private Calendar firstDay() {
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes the time fields so only the date set below counts. The month is set
            // 0-based.
            calendar.clear();
            calendar.set(year, month - 1, 1);
            return calendar;
        }

        /**
         * Column of the first day of the month, counted from the locale's first day of the week.
         */
        private int firstColumn(Calendar first) {
            // DAY_OF_WEEK runs Sunday = 1 to Saturday = 7. With a Monday-first locale (2) and a
            // month starting on Sunday (1), the result is (1 − 2 + 7) % 7 = 6, the last column.
            // The + 7 keeps the value from going negative.
            return (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int cellWidth = getWidth() / 7;
            int rowHeight = rowHeight(getContext());
            // ascent is negative, so subtracting half of (descent + ascent) moves the baseline
            // down so the text is centred on a y value.
            float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;

            textPaint.setColor(Color.DKGRAY);
            // Row 0 is the title, e.g. month 3 shows as year-03.
            canvas.drawText(String.format(Locale.getDefault(), "%d-%02d", year, month), getWidth() / 2f, rowHeight / 2f - textOffset, textPaint);

            Calendar first = firstDay();
            // getShortWeekdays is indexed by the Calendar day constants 1 to 7, so index 0 is
            // never read.
            String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
            textPaint.setColor(Color.GRAY);
            for (int i = 0; i < 7; i++) {
                // Turns a column into a day constant starting at the locale's first day. For
                // Monday-first (2): column 0 gives 2, column 5 gives 7 (Saturday), and column 6
                // wraps to 1 (Sunday).
                int dayOfWeek = (first.getFirstDayOfWeek() - 1 + i) % 7 + 1;
                canvas.drawText(weekdays[dayOfWeek], cellWidth * i + cellWidth / 2f, rowHeight * 1.5f - textOffset, textPaint);
            }

            int column = firstColumn(first);
            int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
            int[] now = dateOf(today);
            for (int day = 1; day <= days; day++) {
                // Day cells start at row 2. Example: firstColumn 6, day 2 gives cell 7, so column
                // 0 of row 3.
                int cell = column + day - 1;
                float cx = cellWidth * (cell % 7) + cellWidth / 2f;
                float cy = rowHeight * (2 + cell / 7) + rowHeight / 2f;
                boolean isSelected = selected[0] == year && selected[1] == month && selected[2] == day;
                boolean isToday = now[0] == year && now[1] == month && now[2] == day;
                // The selection mark wins over the grey used for future days, which wins over the
                // today colour.
                if (isSelected) {
                    canvas.drawCircle(cx, cy, Math.min(cellWidth, rowHeight) * 0.4f, markPaint);
                    textPaint.setColor(Color.WHITE);
                } else if (isAfterToday(year, month, day)) {
                    textPaint.setColor(Color.LTGRAY);
                } else if (isToday) {
                    textPaint.setColor(accentColor);
                } else {
                    textPaint.setColor(Color.DKGRAY);
                }
                canvas.drawText(String.valueOf(day), cx, cy - textOffset, textPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The down event is taken so that the up event of the same tap is delivered here.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return super.onTouchEvent(event);
            }
            int cellWidth = getWidth() / 7;
            // The first two rows are title and weekdays, so taps there give row −2 or −1 and are
            // dropped below. col can reach 7 when the width is not a multiple of 7.
            int row = (int) (event.getY() / rowHeight(getContext())) - 2;
            int col = (int) (event.getX() / cellWidth);
            if (row < 0 || col < 0 || col > 6) {
                return true;
            }
            Calendar first = firstDay();
            // Inverse of the drawing formula. Example: firstColumn 3, row 0, column 3 gives day 1.
            // Cells before day 1, past the month's end or after today are ignored, but the tap is
            // still consumed.
            int day = row * 7 + col - firstColumn(first) + 1;
            if (day >= 1 && day <= first.getActualMaximum(Calendar.DAY_OF_MONTH) && !isAfterToday(year, month, day)) {
                onDayPicked(this, year, month, day);
            }
            return true;
        }
    }
}
