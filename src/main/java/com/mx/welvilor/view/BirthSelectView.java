/*
 * Embeds a date wheel picker in a frame so the user can pick a birthday, with the choice shown as
 * slash-formatted text. initView inflates the layout and at once builds and shows the picker
 * inside its container, so the picker exists when the constructor returns. Each wheel change
 * writes the date to both the label and currentDate, which getCurrentDate returns; setBorderData
 * and setDate forward to the live picker.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mx.welvilor.api.HttpClient;
import com.mx.welvilor.picker.style.TimePickerStyle;
import com.mx.welvilor.picker.builder.TimePickerBuilder;
import com.mx.welvilor.picker.listener.OnTimeSelectChangeListener;
import com.mx.welvilor.picker.listener.OnTimeSelectListener;
import com.mx.welvilor.picker.view.TimePickerView;
import com.mx.welvilor.utils.RelativeTimeUtils;
import com.mx.welvilor.whellview.view.WheelView;
import com.next.innovation.takatak.lite.R;

import java.util.Calendar;
import java.util.Date;

public class BirthSelectView extends FrameLayout {

    private FrameLayout pickerContainer;
    private TextView birthdayText;
    private TimePickerView picker;
    /**
     * Assigned only in the picker's change callback, so it stays null until the picker reports a
     * change.
     */
    private Date currentDate;

    public BirthSelectView(Context context) {
        this(context, null);
    }

    public BirthSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BirthSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_birth_select, this, true);
        pickerContainer = view.findViewById(R.id.time_picker_container);
        birthdayText = view.findViewById(R.id.tv_birthday_now_select);
        initPicker(context);
    }

    private void initPicker(Context context) {
        Calendar startCalendar = Calendar.getInstance();
        // The wheels open on this default date, not on today.
        Date date = RelativeTimeUtils.INSTANCE.getDefaultDate();
        startCalendar.setTime(date);

        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so this is 1 January 1900; the time-of-day fields keep
        // the current clock values.
        startDate.set(1900, 0, 1);

        // The upper bound is the timestamp from HttpClient.getServerTime, so no date after it can
        // be picked.
        long timeStamp = HttpClient.getServerTime();
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(timeStamp);

        TimePickerBuilder builder = new TimePickerBuilder(context, new OnTimeSelectListener() {
            // Submit callback left empty; the selection is tracked only through the change
            // listener below.
            @Override
            public void onTimeSelect(Date date, View v) {
            }
        });
        // Only the first three of the six picker columns are enabled.
        builder.setType(new boolean[]{true, true, true, false, false, false});
        builder.setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                birthdayText.setText(RelativeTimeUtils.INSTANCE.formatSlashDate(date));
                currentDate = date;
            }
        });
        builder.setLabel("", "", "", "",
                "", "");
        builder.setSubmitColor(getResources().getColor(R.color.color_2c2a2f));
        builder.setBgColor(Color.WHITE);
        builder.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp22));
        builder.setTitleColor(getResources().getColor(R.color.white_a30));
        builder.setDividerCount(3);
        builder.setDividerType(WheelView.DividerType.CUSTOM);
        builder.setItemHeight(getResources().getDimensionPixelOffset(R.dimen.dp65));
        builder.setDividerColor(getResources().getColor(R.color.gray_23));
        builder.setLineSpacingMultiplier(3f);
        builder.setTextSize(20);
        builder.setDate(startCalendar);
        builder.setRangeDate(startDate, endDate);
        builder.setDecorView(pickerContainer);
        builder.setCancelable(false);
        builder.setStyle(new TimePickerStyle());
        builder.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        picker = builder.build();
        picker.show();
    }

    public Date getCurrentDate() {
        return currentDate;
    }

    /**
     * 设置日期选择的边界
     */
    public void setBorderData(Date borderDate) {
        // Calls made while picker is null are ignored.
        if (picker != null) {
            picker.setBorderDate(borderDate);
        }
    }

    /**
     * 设置日期
     */
    public void setDate(Calendar date) {
        // Same null guard as setBorderData; the date is applied by the picker itself.
        if (picker != null) {
            picker.setDate(date);
        }
    }
}
