/*
 * Builds a full-screen date/time picker in code and shows it by adding it to a parent view,
 * removing it again on dismiss. Each of the six wheels reports to onWheelSelected when it settles.
 * That method reads every wheel's number through its RangeAdapter and passes them back into show.
 * show clamps them between startDate and endDate, resets every wheel's range and position, and
 * then the change listener is told. getDate rebuilds a Date from the same wheel values, and the
 * confirm button hands it to the select listener. The wheels must have adapters before value or
 * getDate runs, which the constructor ensures by calling setDate last.
 */
package com.mx.welvilor.picker.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.welvilor.picker.listener.OnTimeSelectChangeListener;
import com.mx.welvilor.picker.listener.OnTimeSelectListener;
import com.mx.welvilor.picker.style.TimePickerStyle;
import com.mx.welvilor.wheel.adapter.WheelAdapter;
import com.mx.welvilor.whellview.view.WheelView;
import com.next.innovation.takatak.lite.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Date/time picker: a bar with a title and a confirm button over up to six wheels (year, month,
 * day, hours, minutes, seconds). The wheels only offer dates between the range's start and end:
 * the months of the first and last year and the days of the first and last month are cut to the
 * range, and a wheel whose choices shrink keeps the nearest value still offered.
 */
public class TimePickerView {
    /**
     * Indices into wheels and adapters. They also fix the wheels' order left to right in the row
     * and the positions read from Options.type and Options.labels.
     */
    private static final int YEAR = 0;
    private static final int MONTH = 1;
    private static final int DAY = 2;
    private static final int HOURS = 3;
    private static final int MINUTES = 4;
    private static final int SECONDS = 5;

    /**
     * The options TimePickerBuilder collects.
     */
    public static class Options {
        public Context context;
        public OnTimeSelectListener timeSelectListener;
        public OnTimeSelectChangeListener timeSelectChangeListener;
        /**
         * One flag per wheel index, YEAR to SECONDS. A false hides that wheel with GONE, but show
         * still sets it and getDate still reads it. The default shows year, month and day only.
         */
        public boolean[] type = {true, true, true, false, false, false};
        /**
         * When set, it is read at indices 0 to 5, so it needs an entry for every wheel.
         */
        public String[] labels;
        public int submitColor = 0xFF057DFF;
        public int titleColor = 0xFF000000;
        public int bgColor = 0xFFFFFFFF;
        public int textSize = 18;
        /**
         * Passed to each wheel as its visible count.
         */
        public int dividerCount = 7;
        public WheelView.DividerType dividerType = WheelView.DividerType.FILL;
        /**
         * Only applied when above zero; otherwise each wheel keeps its own item height.
         */
        public int itemHeight;
        public int dividerColor = 0xFFD5D5D5;
        public float lineSpacingMultiplier = 1.6f;
        /**
         * The date centred at first; null means now.
         */
        public Calendar date;
        /**
         * Earliest date offered; null means 1900-01-01 00:00:00, set in the constructor.
         */
        public Calendar startDate;
        /**
         * Latest date offered; null means 2100-12-31 23:59:59.
         */
        public Calendar endDate;
        /**
         * Parent the picker is added to. Null means the Activity's content view, which needs
         * context to be an Activity.
         */
        public ViewGroup decorView;
        /**
         * When true, a tap on the picker's background removes it.
         */
        public boolean cancelable = true;
        public TimePickerStyle style;
        public Typeface typeface;
    }

    private final Options options;
    private final LinearLayout rootView;
    /**
     * Both arrays are indexed by YEAR to SECONDS. A wheel and its adapter are created together in
     * the constructor and re-ranged together in set.
     */
    private final WheelView[] wheels = new WheelView[6];
    private final RangeAdapter[] adapters = new RangeAdapter[6];
    /**
     * The range bounds that show reads. endDate can later be replaced by setBorderDate.
     */
    private Calendar startDate;
    private Calendar endDate;

    /**
     * Lays out the bar above the wheel row, then fixes the range and centres the first date.
     * setDate must come after the loop, because show writes into both wheels and adapters.
     */
    public TimePickerView(Options options) {
        this.options = options;
        Context context = options.context;
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(options.bgColor);
        if (options.cancelable) {
            rootView.setOnClickListener(v -> dismiss());
        }

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setTextColor(options.titleColor);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView submit = new TextView(context);
        submit.setText(R.string.confirm);
        submit.setTextColor(options.submitColor);
        submit.setOnClickListener(v -> {
            if (options.timeSelectListener != null) {
                options.timeSelectListener.onTimeSelect(getDate(), v);
            }
        });
        bar.addView(submit);
        rootView.addView(bar);

        LinearLayout wheelRow = new LinearLayout(context);
        // Taps on the wheels must not reach the root's dismiss listener.
        wheelRow.setClickable(true);
        TimePickerStyle style = options.style != null ? options.style : new TimePickerStyle();
        for (int i = 0; i < wheels.length; i++) {
            WheelView wheel = new WheelView(context);
            wheel.setCyclic(false);
            wheel.setVisibleCount(options.dividerCount);
            wheel.setLineSpacingMultiplier(options.lineSpacingMultiplier);
            wheel.setTextSize(options.textSize);
            if (options.itemHeight > 0) {
                wheel.setItemHeight(options.itemHeight);
            }
            wheel.setDividerType(options.dividerType);
            wheel.setDividerColor(options.dividerColor);
            wheel.setTextColorCenter(style.textColorCenter);
            wheel.setTextColorOut(style.textColorOut);
            if (options.typeface != null) {
                wheel.setTypeface(options.typeface);
            }
            if (options.labels != null) {
                wheel.setLabel(options.labels[i]);
            }
            wheel.setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            // Any wheel's change re-runs the whole range logic, since a new year or month can
            // change which months and days are allowed.
            wheel.setOnItemSelectedListener(index -> onWheelSelected());
            adapters[i] = new RangeAdapter();
            wheels[i] = wheel;
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        rootView.addView(wheelRow);

        startDate = options.startDate;
        if (startDate == null) {
            startDate = Calendar.getInstance();
            startDate.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        }
        endDate = options.endDate;
        if (endDate == null) {
            endDate = Calendar.getInstance();
            endDate.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        }
        setDate(options.date != null ? options.date : Calendar.getInstance());
    }

    public void show() {
        ViewGroup parent = options.decorView;
        if (parent == null) {
            parent = ((Activity) options.context).findViewById(android.R.id.content);
        }
        // Adding a view that already has a parent throws, so a second show while attached does
        // nothing.
        if (rootView.getParent() == null) {
            parent.addView(rootView);
        }
    }

    public void dismiss() {
        // Does nothing when the picker is not attached.
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public void setDate(Calendar date) {
        // Calendar months run 0 to 11 while show takes 1 to 12, so a Calendar in March (2) becomes
        // month 3.
        show(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND));
    }

    /**
     * Makes borderDate the latest date offered, keeping the shown date if it is still in range.
     */
    public void setBorderDate(Date borderDate) {
        // Only the end bound changes, and the current wheel values go back through show. A shown
        // date past the new border is pulled back to it: shown 2024-05-20 with border 2024-03-10
        // centres 2024-03-10.
        endDate = Calendar.getInstance();
        endDate.setTime(borderDate);
        show(value(YEAR), value(MONTH), value(DAY), value(HOURS), value(MINUTES), value(SECONDS));
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the fields of the current time, milliseconds included, so only the six
        // wheel values make up the result; the month goes back to 0-based.
        calendar.clear();
        calendar.set(value(YEAR), value(MONTH) - 1, value(DAY), value(HOURS), value(MINUTES), value(SECONDS));
        return calendar.getTime();
    }

    /**
     * The wheel stores a position and the adapter turns it into the number shown: position 2 on a
     * month wheel starting at 3 gives 5.
     */
    private int value(int wheel) {
        return adapters[wheel].getItem(wheels[wheel].getCurrentItem());
    }

    private void onWheelSelected() {
        // Re-centring comes before the listener call, so the listener sees the clamped date rather
        // than the raw wheel values.
        show(value(YEAR), value(MONTH), value(DAY), value(HOURS), value(MINUTES), value(SECONDS));
        if (options.timeSelectChangeListener != null) {
            options.timeSelectChangeListener.onTimeSelectChanged(getDate());
        }
    }

    /**
     * Sets every wheel's choices for the given year and month and centres each value, moved into
     * the range first. Month is 1-based.
     */
    private void show(int year, int month, int day, int hours, int minutes, int seconds) {
        int startYear = startDate.get(Calendar.YEAR);
        int endYear = endDate.get(Calendar.YEAR);
        // With start 2020-03-15 and end 2021-06-10, input 2019-01-10 becomes year 2020, months 3
        // to 12, month 3, days 15 to 31 and day 15.
        year = clamp(year, startYear, endYear);
        // Only the first and last year of the range cut the month list; every other year offers 1
        // to 12.
        int minMonth = year == startYear ? startDate.get(Calendar.MONTH) + 1 : 1;
        int maxMonth = year == endYear ? endDate.get(Calendar.MONTH) + 1 : 12;
        month = clamp(month, minMonth, maxMonth);
        // In the start year and month, days begin at the range's start day. In the end year and
        // month they stop at the end day; otherwise they stop at the month's true length. Moving
        // from 31 January 2021 to February therefore gives day 28.
        int minDay = year == startYear && month == minMonth && minMonth == startDate.get(Calendar.MONTH) + 1
                ? startDate.get(Calendar.DAY_OF_MONTH) : 1;
        int maxDay = year == endYear && month == maxMonth && maxMonth == endDate.get(Calendar.MONTH) + 1
                ? endDate.get(Calendar.DAY_OF_MONTH) : daysInMonth(year, month);
        day = clamp(day, minDay, maxDay);
        set(YEAR, startYear, endYear, year);
        set(MONTH, minMonth, maxMonth, month);
        set(DAY, minDay, maxDay, day);
        set(HOURS, 0, 23, hours);
        set(MINUTES, 0, 59, minutes);
        set(SECONDS, 0, 59, seconds);
    }

    /**
     * setRange must come before setAdapter so the wheel reads the new count. Clamping again keeps
     * the index between 0 and count - 1, also for hours, minutes and seconds, which show passes
     * unclamped.
     */
    private void set(int wheel, int min, int max, int value) {
        adapters[wheel].setRange(min, max);
        wheels[wheel].setAdapter(adapters[wheel]);
        wheels[wheel].setCurrentItem(adapters[wheel].indexOf(clamp(value, min, max)));
    }

    /**
     * Days in a month (1-based) of a Gregorian year, e.g. 29 for February 2000 and 28 for 1900.
     */
    static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Day 1 after clear() keeps the date from rolling into the next month, and
        // getActualMaximum gives the real length, leap years included.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Gives min below the range and max above it. When min is greater than max, the result is min.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * The whole numbers from min to max.
     */
    private static class RangeAdapter implements WheelAdapter<Integer> {
        /**
         * Set only through setRange. No list is stored; each item is computed from min.
         */
        private int min;
        private int max;

        void setRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public int getCount() {
            // Inclusive count: the range 1 to 12 has 12 items.
            return max - min + 1;
        }

        @Override
        public Integer getItem(int i) {
            return min + i;
        }

        @Override
        public int indexOf(Integer value) {
            // Inverse of getItem. set passes values already clamped into the range.
            return value - min;
        }
    }
}
