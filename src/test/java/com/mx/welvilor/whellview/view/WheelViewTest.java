/*
 * Checks how WheelView turns a total scroll offset into an item index for a ten-item wheel with
 * 50-pixel rows, both looping and bounded. It also checks how TimePickerView keeps its date within
 * the range it is given. wheelOfTen starts every wheel at item 8, so each setTotalScrollY acts as
 * an offset in rows from 8.
 */
package com.mx.welvilor.whellview.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.mx.welvilor.picker.builder.TimePickerBuilder;
import com.mx.welvilor.picker.view.TimePickerView;
import com.mx.welvilor.wheel.adapter.WheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private WheelView wheelOfTen(boolean loop) {
        WheelView wheel = new WheelView(context);
        wheel.setItemHeight(50);
        wheel.setCyclic(loop);
        // Each item is its own index, so the value shown equals its position and indexOf returns
        // the value itself.
        wheel.setAdapter(new WheelAdapter<Integer>() {
            @Override
            public int getCount() {
                return 10;
            }

            @Override
            public Integer getItem(int i) {
                return i;
            }

            @Override
            public int indexOf(Integer integer) {
                return integer;
            }
        });
        wheel.setCurrentItem(8);
        return wheel;
    }

    @Test
    public void currentItemWrapsWhenLoopingAndStopsAtTheEndOtherwise() {
        WheelView looping = wheelOfTen(true);
        // 150 / 50 = 3 rows forward from 8 gives 11, which wraps to 1. Then -450 / 50 = -9 gives
        // -1, which wraps to 9.
        looping.setTotalScrollY(150);
        assertEquals(1, looping.getCurrentItem());
        looping.setTotalScrollY(-450);
        assertEquals(9, looping.getCurrentItem());

        WheelView bounded = wheelOfTen(false);
        bounded.setTotalScrollY(150);
        // Without looping, 11 is clamped to the last index, 9. Then -1000 / 50 = -20 gives -12,
        // which is clamped to 0.
        assertEquals(9, bounded.getCurrentItem());
        bounded.setTotalScrollY(-1000);
        assertEquals(0, bounded.getCurrentItem());
    }

    @Test
    public void currentItemIsTheNearestRow() {
        WheelView wheel = wheelOfTen(false);
        // -70 is -1.4 rows, which rounds to -1 and gives item 7. -80 is -1.6 rows, which rounds to
        // -2 and gives item 6.
        wheel.setTotalScrollY(-70);
        assertEquals(7, wheel.getCurrentItem());
        wheel.setTotalScrollY(-80);
        assertEquals(6, wheel.getCurrentItem());
    }

    @Test
    public void pickerKeepsTheDateInsideItsRange() {
        Calendar start = calendar(1900, 1, 1);
        Calendar end = calendar(2020, 6, 15);
        // The selection listener is empty because no test confirms a choice.
        TimePickerView picker = new TimePickerBuilder(context, (Date date, View v) -> { })
                .setRangeDate(start, end)
                .setDate(calendar(2020, 12, 31))
                .build();
        // 2020-12-31 lies after the range end of 2020-06-15, so the picker holds the end date
        // instead.
        assertEquals(calendar(2020, 6, 15).getTime(), picker.getDate());

        picker.setDate(calendar(2000, 2, 29));
        assertEquals(calendar(2000, 2, 29).getTime(), picker.getDate());

        // Each wheel keeps its value if still offered: 2000 becomes 1999, February stays, and
        // the 29th becomes the 28th.
        picker.setBorderDate(calendar(1999, 3, 10).getTime());
        assertEquals(calendar(1999, 2, 28).getTime(), picker.getDate());
    }

    /**
     * clear() drops the time of day and milliseconds so that getTime values compare equal. Months
     * are passed as month - 1 because Calendar months count from zero.
     */
    private static Calendar calendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar;
    }
}
