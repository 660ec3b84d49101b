/*
 * Handles incoming FCM data messages and token refreshes on top of the CleverTap listener service.
 * A data message whose silentMXStartupAd value is "1" queues a startup-ad preload on the ad
 * manager; otherwise a silentMXTopViewAd value of "1" queues a top-view ad preload, so at most one
 * preload is queued per message. A new token goes to the base class, then to the uninstall
 * tracker, and is stored in preferences.
 */
package com.mx.welvilor.fcm;

import android.text.TextUtils;

import com.clevertap.android.sdk.FcmMessageListenerService;
import com.clevertap.android.sdk.Logger;
import com.google.firebase.messaging.RemoteMessage;
import com.mx.welvilor.App;
import com.mx.welvilor.ad.AdConfig;
import com.mx.welvilor.ad.AppOpenAdManager;
import com.mx.welvilor.tracking.AppsFlyerTracker;
import com.mx.welvilor.utils.SharedPrefUtils;
import com.torvitec.monetize.MxAdManager;

import java.util.Map;

public class MXFirebaseMessagingServiceListener extends FcmMessageListenerService {

	private void showStartupAd() {
		MxAdManager.getInstance().runTask(AppOpenAdManager.StartupAdLoader::preload);
	}

	private void showTopViewAd() {
		MxAdManager.getInstance().runTask(AdConfig.TopViewAdLoader::preload);
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {

		try {
			Map<String, String> extras = message.getData();
			if (extras.size() > 0) {
				// Only the exact string "1" triggers a preload, and the startup flag wins when
				// both are set.
				if (extras.containsKey("silentMXStartupAd") && "1".equals(extras.get("silentMXStartupAd"))) {
					showStartupAd();
				} else if (extras.containsKey("silentMXTopViewAd") && "1".equals(extras.get("silentMXTopViewAd"))) {
					showTopViewAd();
				}
			}
		} catch (Throwable e) {
			// Any Throwable is logged and swallowed rather than crashing the service.
			Logger.v("Error parsing FCM message", e);
		}
	}


	@Override
	public void onNewToken(final String token) {
		super.onNewToken(token);
		AppsFlyerTracker.getInstance().updateUninstallToken(token);
		// The token is stored under fcm_pt only when it is non-empty.
		if (!TextUtils.isEmpty(token)) SharedPrefUtils.putStringIfNotEmpty(App.getApp(), "fcm_pt", token);
	}
}
