/*
 * ViewPager that setDisableScroll can stop from reacting to touch: while disabled it neither
 * intercepts nor handles touch events. Otherwise it behaves like a ViewPager, except that an
 * IllegalArgumentException thrown by its touch handling is logged and the event is reported as
 * unhandled.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TakatakViewPager extends ViewPager {

    private boolean disableScroll;

    public TakatakViewPager(Context context) {
        super(context);
    }

    public TakatakViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only touch is gated; key-driven paging is not overridden and still works while disabled.
        if(disableScroll) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(disableScroll) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setDisableScroll(boolean disableScroll) {
        this.disableScroll = disableScroll;
    }
}
