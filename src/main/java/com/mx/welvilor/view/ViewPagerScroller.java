/*
 * Scroller with a forced scroll duration. It uses 600ms when useLongDuration is set; otherwise it
 * uses 250ms for the 4-argument call and the caller's duration for the 5-argument one. It only
 * takes effect after attachTo puts it inside a ViewPager.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ViewPagerScroller extends Scroller {

    private int normalDuration = 250;
    private int longDuration = 600;
    private boolean useLongDuration = false;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public void setUseLongDuration(boolean useLongDuration) {
        // The flag is read on each startScroll, so changing it affects only the next scroll.
        this.useLongDuration = useLongDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, useLongDuration ? longDuration : normalDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, useLongDuration ? longDuration : duration);
    }

    // Replaces the pager's internal scroller via reflection
    public void attachTo(ViewPager target) {
        try {
            // If looking up or writing the field fails, the error is printed and the pager keeps
            // its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(target, this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
