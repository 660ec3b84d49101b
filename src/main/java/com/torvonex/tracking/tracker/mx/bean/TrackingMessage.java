package com.torvonex.tracking.tracker.mx.bean;

import android.text.TextUtils;

import app.tracking.util.BundleUtils;

import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

public class TrackingMessage {
    public int tmpId;
    public String clientTime;// 客户端设备时间：日志生成时间
    public String logId;// 日志唯一 ID,用于区分每个事件
    public String event;// 事件名
    public Map<String, Object> params;

    /**
     * Each message is stamped at creation with its own time and a random UUID logId.
     */
    public TrackingMessage(String event) {
        this.event = event;
        Calendar cal = Calendar.getInstance();
        clientTime = BundleUtils.formatDate(cal.getTime());
        logId = UUID.randomUUID() + "";
    }

    /**
     * Returns null when clientTime, event or logId is empty, so callers can drop malformed or
     * partly decoded messages.
     */
    public TrackingMessage checkCorrectness() {
        if (TextUtils.isEmpty(clientTime)
                || TextUtils.isEmpty(event)
                || TextUtils.isEmpty(logId)) {
            return null;
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Return true if the objects are identical.
        if (o == this) {
            return true;
        }

        // Return false if the other object has the wrong type.
        if (!(o instanceof TrackingMessage)) {
            return false;
        }

        TrackingMessage lhs = (TrackingMessage) o;

        // Messages are identified by their logId only.
        return lhs.logId.equals(logId);
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals, which compares logId only.
        return logId.hashCode();
    }
}
