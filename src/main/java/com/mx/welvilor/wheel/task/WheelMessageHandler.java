/*
 * Carries out the view work that the wheel's timer tasks post as message codes: 1000 redraws the
 * wheel, 2000 starts a FLING smooth scroll, and 3000 calls onItemSelected. Any other code is
 * ignored. The Handler is built with the no-argument constructor, so it is bound to the looper of
 * the thread that creates it, and work posted from timer threads runs there.
 */
package com.mx.welvilor.wheel.task;

import android.os.Handler;
import android.os.Message;

import com.mx.welvilor.whellview.view.WheelView;

public final class WheelMessageHandler extends Handler {
    private final WheelView wheelView;

    public WheelMessageHandler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        int i = message.what;
        if (i == 1000) {
            this.wheelView.invalidate();
        } else if (i == 2000) {
            this.wheelView.smoothScroll(WheelView.ACTION.FLING);
        } else if (i != 3000) {
        } else {
            this.wheelView.onItemSelected();
        }
    }
}
