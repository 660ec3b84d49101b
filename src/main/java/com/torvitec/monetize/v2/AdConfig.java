package com.torvitec.monetize.v2;

/**
 * Marks the config of one roll ad.
 */
public interface AdConfig {
}
