package com.mx.welvilor.module;

/**
 * The city the nearby feed falls back to, from the remote config.
 */
public class NearByCityBean {
    public String name;
    public double lat;
    public double lng;
}
