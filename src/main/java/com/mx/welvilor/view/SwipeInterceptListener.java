/*
 * Callback given a view, swipe direction, x offset and touch point; it returns a boolean.
 */
package com.mx.welvilor.view;

import android.view.View;

public interface SwipeInterceptListener {
    boolean onSwipeIntercept(View view, boolean isRightToLeft, int offsetX, int currentX, int currentY);
}
