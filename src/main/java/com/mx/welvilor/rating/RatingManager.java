/*
 * Decides when to show the rating prompt from three counters kept in shared preferences and loaded
 * into one shared instance. increaseOpenCount raises the open count. When its rules allow,
 * scheduleShow posts this Runnable to the main thread, and run shows a RatingDialog on the top
 * activity. The dialog writes its count and time back through saveRatingCount.
 */
package com.mx.welvilor.rating;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mx.welvilor.App;
import com.mx.welvilor.BaseApp;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.utils.SharedPrefUtils;
import com.mx.welvilor.utils.ScreenUtils2;

import java.util.concurrent.TimeUnit;

public class RatingManager implements Runnable {
    static final String KEY_RATING_COUNT = "show_rating_count";
    static final String KEY_LAST_TIME = "show_rating_last_time";
    static final String KEY_OPEN_COUNT = "openCount";

    private static volatile RatingManager instance;

    /**
     * Number of prompts shown, or Integer.MAX_VALUE once the user chose to rate.
     */
    private long ratingCount;
    private long lastRatingTime;
    private long openCount;
    private Handler handler;
    /**
     * True from posting until run starts, so repeated scheduleShow calls post at most one run.
     */
    private boolean showPending = false;
    private FromStack fromStack;

    private RatingManager() {
        BaseApp.getAppContext();
        handler = new Handler(Looper.getMainLooper());
        ratingCount = SharedPrefUtils.getLong(BaseApp.getAppContext(), KEY_RATING_COUNT, 0);
        lastRatingTime = SharedPrefUtils.getLong(BaseApp.getAppContext(), KEY_LAST_TIME, 0);
        openCount = SharedPrefUtils.getLong(BaseApp.getAppContext(), KEY_OPEN_COUNT, 0);
    }

    public static RatingManager getInstance() {
        if (instance == null) {
            synchronized (RatingManager.class) {
                instance = new RatingManager();
            }
        }
        return instance;
    }

    public void scheduleShow(FromStack fromStack) {
        // Open count 3, rating count 1, nothing pending and last shown 8 days ago passes every
        // check. Shown 3 days ago, toDays gives 3 and the call returns. A last time of 0 means
        // never shown.
        if (openCount < 2) {
            return;
        }
        if (ratingCount >= 2) {
            return;
        }
        if (showPending) {
            return;
        }
        // Stored before the time check, so it is replaced even when that check returns.
        this.fromStack=fromStack;
        if (lastRatingTime != 0 && TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastRatingTime) < 7) {
            return;
        }
        showPending = true;
        // Shows after 1 s on the main thread.
        handler.postDelayed(this, 1000L);
    }

    @Override
    public void run() {
        // Cleared first so a later scheduleShow can post again, even when the activity is gone.
        showPending = false;
        Activity activity = App.getApp().getTopActivityTracker().getTopActivity();
        if (!ScreenUtils2.isActivityAlive(activity)) {
            return;
        }
        new RatingDialog(activity, fromStack).show();
    }

    public void increaseOpenCount() {
        openCount++;
        SharedPrefUtils.putLong(BaseApp.getAppContext(), KEY_OPEN_COUNT, openCount);
    }

    /**
     * Writes both values to memory and to preferences. The time becomes the start of the 7-day
     * wait.
     */
    public void saveRatingCount(long count) {
        ratingCount = count;
        lastRatingTime = System.currentTimeMillis();
        SharedPrefUtils.putLong(BaseApp.getAppContext(), KEY_RATING_COUNT, ratingCount);
        SharedPrefUtils.putLong(BaseApp.getAppContext(), KEY_LAST_TIME, lastRatingTime);
    }
}
