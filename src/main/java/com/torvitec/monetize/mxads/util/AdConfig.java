/*
 * Host-supplied settings and services that the ad code reads: the executor, client credentials,
 * locale, platform, package name, image loader, icons and the video player.
 */
package com.torvitec.monetize.mxads.util;

import java.util.concurrent.Executor;

public interface AdConfig {
    Executor getExecutor();
    String getClientId();

    String getClientToken();

    String getLocale();

    String getPlatform();

    String getPackageName();

    ImageLoader getImageLoader();

    int getAppIconResId();

    int getPlayIconResId();

    VideoPlayer getVideoPlayer();
}
