/*
 * Text view that counts down whole seconds, showing contentText followed by the remaining time.
 * start posts a tick on a main-thread Handler. Each tick decrements endTime, renders it, and
 * reschedules itself at the next whole second of uptime. When endTime reaches zero, the listener's
 * onFinish fires and ticking stops. setEndTime and setContentText should be called before start.
 * stop cancels pending ticks and drops the listener.
 */
package com.mx.welvilor.cash.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CountdownTimerView extends AppCompatTextView {
    private String contentText = "";
    private long endTime;
    private Handler handler = new Handler(Looper.getMainLooper());
    private CountdownListener listener;
    private Runnable tickRunnable;

    public interface CountdownListener {
        void onFinish();
    }

    public CountdownTimerView(Context context) {
        this(context, null);
    }

    public CountdownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTicker();
    }

    /**
     * format remain time
     */
    private String formatTime(long time) {

        // Example: 90061 seconds splits into 1 day, 1 hour, 1 minute and 1 second, giving
        // contentText + "1 day 01:01:01". 3599 gives "00:59:59" with no day part.
        StringBuilder sb = new StringBuilder();
        //计算天
        long days = time / 86400;
        //除去天还剩多少秒
        long excludeDays = time % 86400;
        //计算小时
        long hours = excludeDays / 3600;
        //除去小时还剩多少秒
        long excludeHours = excludeDays % 3600;
        //计算分钟
        long minutes = excludeHours / 60;
        //除去分钟还剩多少秒
        long seconds = excludeHours % 60;


        String day = String.valueOf(days);
        String hour = String.valueOf(hours);
        hour = padZero(hour);
        String minute = String.valueOf(minutes);
        minute = padZero(minute);
        String second = String.valueOf(seconds);
        second = padZero(second);

        if (days > 0) {

            String text = (days > 1) ? " days " : " day ";
            sb.append(contentText).append(day).append(text).append(hour).append(":")
                    .append(minute).append(":").append(second);

        } else {
            sb.append(contentText).append(hour).append(":")
                    .append(minute).append(":").append(second);
        }

        return sb.toString();
    }

    /**
     * Only single digits are padded. After the modulo steps, hours, minutes and seconds never
     * exceed two digits.
     */
    private String padZero(String val) {

        if (val.length() == 1) {
            return "0" + val;
        }

        return val;
    }

    private void initTicker() {
        tickRunnable = () -> {
            // endTime holds remaining seconds. At zero or below, the runnable reports finish and
            // does not reschedule, so the chain ends here.
            if (endTime <= 0) {
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            // Pre-decrement means that with endTime 5 the ticks show 4, 3, 2, 1, 0, and the sixth
            // tick calls onFinish.
            setText(formatTime(--endTime));

            invalidate();
            long uptimeMillis = SystemClock.uptimeMillis();
            // Rounds up to the next whole second of uptime; for example, 12345 ms schedules at
            // 13000. Because start posts the first tick at once, the first interval can be shorter
            // than a second.
            long next = uptimeMillis + (1000 - uptimeMillis % 1000);
            handler.postAtTime(tickRunnable, next);

        };
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (listener != null) {
            listener = null;
        }
    }

    public void start() {
        if (handler != null && tickRunnable != null) {
            // Clears any pending tick before posting, so repeated start calls do not run two tick
            // chains at double speed.
            handler.removeCallbacksAndMessages(null);
            handler.post(tickRunnable);
        }
    }

    public void setContentText(String text) {

        // Null or empty text is ignored, so once set, the prefix cannot be reset to empty through
        // this method.
        if (!TextUtils.isEmpty(text)) {
            contentText = text;
        }
    }

    public void setCountdownTimerListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
