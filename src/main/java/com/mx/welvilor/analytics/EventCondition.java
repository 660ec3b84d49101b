/*
 * Lets a tracker receive AnalyticsEvent dispatches when shouldSend returns true.
 */
package com.mx.welvilor.analytics;

public interface EventCondition {

    boolean shouldSend();
}
