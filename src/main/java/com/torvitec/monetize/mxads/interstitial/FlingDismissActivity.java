/*
 * Lets a subclass close on a downward fling. onCreate builds a gesture detector, and
 * dispatchTouchEvent passes every touch to it before normal view handling. Its listener calls the
 * subclass's onSwipeDown, and a consumed fling never reaches child views.
 */
package com.torvitec.monetize.mxads.interstitial;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

public abstract class FlingDismissActivity extends AppCompatActivity {

    private GestureDetector gestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The null check guards against a touch being dispatched before onCreate has assigned the
        // detector.
        if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this, new FlingListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unlike dispatchTouchEvent, this has no null check, so it relies on onCreate having run
        // first.
        return gestureDetector.onTouchEvent(event);
    }

    protected abstract void onSwipeDown();


    private class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 != null && e2 != null) {
                // Example: a fling from x=100 to x=400 moves 300 px sideways, which is over the
                // 250 px limit, so it is ignored however far it travels down.
                if (Math.abs(e1.getX() - e2.getX()) > 250) {
                    return false;
                }
                // Downward travel must exceed 120 px and vertical speed must exceed 200 px/s
                // before onSwipeDown runs.
                if (e2.getY() - e1.getY() > 120 && Math.abs(velocityY) > 200) {
                    onSwipeDown();
                    return true;
                }
            }
            return false;
        }
    }
}
