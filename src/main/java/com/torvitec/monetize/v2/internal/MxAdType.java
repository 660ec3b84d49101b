package com.torvitec.monetize.v2.internal;

/**
 * Kinds of house ads.
 */
public enum MxAdType {
    NORMAL_AD,
    HOUSE_AD,
    MX_INTERNAL_AD,
    MX_CUSTOM_IMAGE_ONLY,
    MX_CUSTOM_CTA_AND_TITLE
}
