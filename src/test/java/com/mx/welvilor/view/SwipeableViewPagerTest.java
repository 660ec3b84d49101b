/*
 * Checks that SwipeableViewPager.canScroll passes the horizontal drag direction to a child view
 * that implements SwipeInterceptListener. A local child records each isRightToLeft flag it is
 * given and returns false. The test compares the flags recorded for one leftward and one rightward
 * drag.
 */
package com.mx.welvilor.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeableViewPagerTest {

    /** A child that decides on swipes is told the drag's direction: leftwards (dx < 0) is right to left. */
    @Test
    public void interceptingChildIsToldTheDragDirection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeableViewPager pager = new SwipeableViewPager(activity);
        List<Boolean> rightToLeft = new ArrayList<>();
        // A local class, so that it can capture the activity and the recording list from the test
        // method.
        class Child extends View implements SwipeInterceptListener {
            Child() {
                super(activity);
            }

            @Override
            public boolean onSwipeIntercept(View view, boolean isRightToLeft, int offsetX, int currentX, int currentY) {
                rightToLeft.add(isRightToLeft);
                return false;
            }
        }
        Child child = new Child();

        // The two calls differ only in dx, and their order fixes the order of the list: dx -30
        // must record true and dx 30 must record false, giving [true, false].
        pager.canScroll(child, true, -30, 5, 5);
        pager.canScroll(child, true, 30, 5, 5);

        assertEquals(Arrays.asList(true, false), rightToLeft);
    }
}
