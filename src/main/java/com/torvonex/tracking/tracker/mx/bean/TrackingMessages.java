/*
 * Holds one batch of TrackingMessage objects in a public messages list.
 */
package com.torvonex.tracking.tracker.mx.bean;

import java.util.List;

public class TrackingMessages {
    public List<TrackingMessage> messages;// 一次上报的事件
}
