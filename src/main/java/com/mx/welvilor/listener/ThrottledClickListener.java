/*
 * Wraps a click listener and drops clicks that arrive within 500 ms of the last accepted click.
 */
package com.mx.welvilor.listener;

import android.os.SystemClock;
import android.view.View;

public class ThrottledClickListener implements View.OnClickListener {

    private long lastClickTime;
    private View.OnClickListener delegate;

    public ThrottledClickListener(View.OnClickListener onClickListener) {
        delegate = onClickListener;
    }

    @Override
    public void onClick(View v) {
        final long now = SystemClock.elapsedRealtime();
        // Dropped clicks leave lastClickTime unchanged. If a click is accepted at t, a click at
        // t+300 is dropped and one at t+600 passes.
        if (now - lastClickTime > 500) {
            lastClickTime = now;
            if (delegate != null) {
                delegate.onClick(v);
            }
        }
    }
}
