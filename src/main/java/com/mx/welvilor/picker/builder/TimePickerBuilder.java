package com.mx.welvilor.picker.builder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.mx.welvilor.picker.listener.OnTimeSelectChangeListener;
import com.mx.welvilor.picker.listener.OnTimeSelectListener;
import com.mx.welvilor.picker.style.TimePickerStyle;
import com.mx.welvilor.picker.view.TimePickerView;
import com.mx.welvilor.whellview.view.WheelView;

import java.util.Calendar;

/**
 * Collects the options of a date/time picker; build() makes the TimePickerView.
 */
public class TimePickerBuilder {
    private final TimePickerView.Options options = new TimePickerView.Options();

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        options.context = context;
        options.timeSelectListener = listener;
    }

    /**
     * Which wheels show: year, month, day, hours, minutes, seconds.
     */
    public TimePickerBuilder setType(boolean[] type) {
        options.type = type;
        return this;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        options.timeSelectChangeListener = listener;
        return this;
    }

    /**
     * Unit text drawn after the centred value of each wheel, in the order of setType.
     */
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        options.labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        options.submitColor = color;
        return this;
    }

    public TimePickerBuilder setBgColor(int color) {
        options.bgColor = color;
        return this;
    }

    /**
     * Wheel text size in sp.
     */
    public TimePickerBuilder setTextSize(int sp) {
        options.textSize = sp;
        return this;
    }

    public TimePickerBuilder setTitleColor(int color) {
        options.titleColor = color;
        return this;
    }

    /**
     * Rows each wheel shows between its dividers, the centred one included.
     */
    public TimePickerBuilder setDividerCount(int count) {
        options.dividerCount = count;
        return this;
    }

    public TimePickerBuilder setDividerType(WheelView.DividerType dividerType) {
        options.dividerType = dividerType;
        return this;
    }

    /**
     * Row height in px.
     */
    public TimePickerBuilder setItemHeight(int itemHeight) {
        options.itemHeight = itemHeight;
        return this;
    }

    public TimePickerBuilder setDividerColor(int color) {
        options.dividerColor = color;
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        options.lineSpacingMultiplier = multiplier;
        return this;
    }

    /**
     * The date the wheels start on.
     */
    public TimePickerBuilder setDate(Calendar date) {
        options.date = date;
        return this;
    }

    /**
     * The earliest and latest dates the wheels offer.
     */
    public TimePickerBuilder setRangeDate(Calendar startDate, Calendar endDate) {
        options.startDate = startDate;
        options.endDate = endDate;
        return this;
    }

    /**
     * The view the picker is shown in instead of the activity's content view.
     */
    public TimePickerBuilder setDecorView(ViewGroup decorView) {
        options.decorView = decorView;
        return this;
    }

    /**
     * Whether a tap outside the wheels dismisses the picker.
     */
    public TimePickerBuilder setCancelable(boolean cancelable) {
        options.cancelable = cancelable;
        return this;
    }

    public TimePickerBuilder setStyle(TimePickerStyle style) {
        options.style = style;
        return this;
    }

    public TimePickerBuilder setTypeface(Typeface typeface) {
        options.typeface = typeface;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(options);
    }
}
