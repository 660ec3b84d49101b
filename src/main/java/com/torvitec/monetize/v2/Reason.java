package com.torvitec.monetize.v2;

/**
 * Why an ad is dismissed or released; its name is sent with the NOT_SHOWN tracking event.
 */
public enum Reason {
    CLICKED,
    EXPIRED,
    IMPRESSED,
    NO_SUCH_ID,
    RESET_ADS
}
