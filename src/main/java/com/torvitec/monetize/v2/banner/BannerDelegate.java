/*
 * Declares no methods; BannerConfig's constructor takes an instance of it.
 */
package com.torvitec.monetize.v2.banner;

public interface BannerDelegate {
}
