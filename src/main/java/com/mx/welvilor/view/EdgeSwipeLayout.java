/*
 * SlidingPaneLayout that lets horizontally scrollable children keep a drag instead of the pane
 * taking it. ACTION_DOWN records the start x. On ACTION_MOVE, the touch must have begun beyond the
 * edge slop, the pane must be closed, and a child under the pointer must be able to scroll by the
 * dx so far. When all three hold, the parent gets a cancel copy of the event, which resets its
 * drag tracking and leaves the move to the child.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

public class EdgeSwipeLayout extends SlidingPaneLayout {
    private float downX;
    private float edgeSlop;

    public EdgeSwipeLayout(Context context) {
        this(context, null);
    }

    public EdgeSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EdgeSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration config = ViewConfiguration.get(context);
        // Edge slop in pixels; a down at or left of this x counts as an edge swipe and is left to
        // the pane.
        edgeSlop = config.getScaledEdgeSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX;
                float currentY;
                currentX = ev.getX();
                currentY = ev.getY();
                // Only gestures that start away from the left edge are handed to scrollable children
                if (!(downX > edgeSlop)) {
                    break;
                }
                // When the pane is open, the move goes to super unchanged.
                if (isOpen()) {
                    break;
                }
                if (canScroll(this, false, Math.round(currentX - downX),
                        Math.round(currentX), Math.round(currentY))) {
                    // Only the copy is changed and then recycled; ev itself keeps its move action.
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    boolean intercepted = super.onInterceptTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    return intercepted;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
