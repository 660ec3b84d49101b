package com.torvitec.monetize.v2.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task at once when called on the handler's thread, else posts it there.
 */
public class MainThreadHandler extends Handler {

    public MainThreadHandler(Looper looper) {
        super(looper);
    }

    public void execute(Runnable task) {
        if (Looper.myLooper() == getLooper()) {
            task.run();
        } else {
            post(task);
        }
    }
}
