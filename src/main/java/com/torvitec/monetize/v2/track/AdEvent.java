/*
 * Lifecycle events an ad reports, from request through load, display, click and close.
 */
package com.torvitec.monetize.v2.track;

public enum AdEvent {
    AD_REQUEST,
    LOAD_SUCCESS,
    LOAD_FAIL,
    NOT_SHOWN,
    CLICKED,
    SHOWN,
    CLOSED
}
