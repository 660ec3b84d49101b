/*
 * ViewPager whose paging by touch and key can be switched off with setCanSwipe, and which decides
 * per child whether a horizontal drag belongs to that child or to the pager. canScroll lets nested
 * pagers take drags until they reach their first or last page and defers to children implementing
 * SwipeInterceptListener. It never yields a drag to a RecyclerView. notifySwipeListener passes a
 * swipe-state change to a live hosting activity that implements SwipeListener.
 */
package com.mx.welvilor.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mx.welvilor.utils.ScreenUtils2;

public class SwipeableViewPager extends ViewPager {

    public interface SwipeListener {
        void onSwipeChanged(boolean enabled);
    }

    private boolean canSwipe = true;

    public SwipeableViewPager(Context context) {
        super(context);
    }

    public SwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // When swiping is off the superclass is not consulted at all, so no drag starts; an
            // IllegalArgumentException from its touch handling is logged and the event is treated
            // as unhandled.
            return canSwipe && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        try {
            return canSwipe && super.onTouchEvent(e);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
            return false;
        }
    }

    public boolean isCanSwipe() {
        return canSwipe;
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return canSwipe && super.executeKeyEvent(event);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v != this && v instanceof ViewPager) {
            ViewPager viewPager = (ViewPager) v;
            int currentItem = viewPager.getCurrentItem();
            PagerAdapter pagerAdapter = viewPager.getAdapter();
            int itemCount = pagerAdapter == null ? 0 : pagerAdapter.getCount();
            // dx < 0 is a drag toward the next page. For example, an inner pager on page 2 of 3
            // with dx -10 cannot go further, so false lets this pager turn instead; with no
            // adapter the count is 0 and only the first-page check can match.
            if ((currentItem == itemCount - 1 && dx < 0) || (currentItem == 0 && dx > 0)) {
                return false;
            }
            if (v instanceof SwipeableViewPager) {
                // A nested SwipeableViewPager with swiping off gives the drag to this pager.
                return ((SwipeableViewPager) v).isCanSwipe();
            }
            return true;
        } else if (v instanceof SwipeInterceptListener) {
            // The child decides; it receives whether the drag is toward the next page (dx < 0)
            // along with the raw offset and touch point.
            return ((SwipeInterceptListener) v).onSwipeIntercept(v, dx < 0, dx, x, y);
        }

        if (v instanceof RecyclerView) {
            // Returning false for any RecyclerView lets this pager take horizontal drags that
            // start over a list.
            return false;
        }

        return super.canScroll(v, checkV, dx, x, y);
    }

    public static void notifySwipeListener(Activity activity, boolean canSwipe) {
        // Nothing is sent unless the activity implements SwipeListener and ScreenUtils2 reports it
        // alive.
        if (activity instanceof SwipeListener) {
            if (ScreenUtils2.isActivityAlive(activity)) {
                ((SwipeListener) activity).onSwipeChanged(canSwipe);
            }
        }
    }
}
