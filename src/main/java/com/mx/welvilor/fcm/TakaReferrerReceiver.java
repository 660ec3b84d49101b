/*
 * Captures install attribution from a referrer string and stores the utm source, medium and
 * campaign in shared preferences. onReceive pulls the referrer extra from the broadcast,
 * URL-decodes it and passes it to parseReferrer. parseReferrer splits it on & and picks the utm
 * values, falling back to media_source for the source and c for the campaign. saveInstallReferrer
 * stores each usable value and records the current time when any store reports a change.
 */
package com.mx.welvilor.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mx.welvilor.App;
import com.mx.welvilor.utils.SharedPrefUtils;

import java.net.URLDecoder;

public class TakaReferrerReceiver extends BroadcastReceiver {

	public static void saveInstallReferrer(Object source, Object medium, Object campaign) {

		// The non-short-circuit | makes all three params get saved even after one has reported a
		// change.
		boolean changed = saveReferrerParam("key_utm_source", source) |
				saveReferrerParam("key_utm_medium", medium) |
				saveReferrerParam("key_utm_campaign", campaign);

		if (changed) {
			SharedPrefUtils.getPreferences(App.getApp()).edit().putLong("key_last_install_referrer_time", System.currentTimeMillis()).apply();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String referrer = extractReferrer(intent);
		parseReferrer(referrer);
	}

	public static boolean saveReferrerParam(String key, Object value) {
		if (!TextUtils.isEmpty(key) && value instanceof String) {
			// Values containing "not set" are ignored, as are non-String values and empty keys.
			if (((String) value).contains("not set"))
				return false;
			return SharedPrefUtils.putStringIfNotEmpty(App.getApp(), key, String.valueOf(value));
		}
		return false;
	}

	/**
	 * Returns null for a missing intent or an empty extra, otherwise the URL-decoded value; a
	 * decoding error also returns null.
	 */
	private String extractReferrer(Intent intent) {
		if (intent == null)
			return null;

		final String prefix = "referrer";

		String referrer = intent.getStringExtra(prefix);
		if (TextUtils.isEmpty(referrer)) {
			return null;
		}

		try {
			referrer = URLDecoder.decode(referrer, "UTF-8");

			return referrer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	public static void parseReferrer(String referrer) {
		if (TextUtils.isEmpty(referrer)) {
			return;
		}
		try {
			// The referrer is decoded again here, so callers may pass raw or already decoded text;
			// a decoding failure ends in the catch with nothing saved.
			referrer = URLDecoder.decode(referrer, "UTF-8");

			String source = null;
			String c = null;
			String campaign = null;
			String media = null;
			String medium = null;
			// Each offset skips the prefix plus its equals sign, e.g. "utm_campaign=spring" gives
			// "spring" through substring(13); a parameter shorter than its offset throws, and the
			// catch then drops the whole referrer.
			String[] params = referrer.split("&");
			for (String param : params) {

				if (param.startsWith("utm_source=")) {
					source = param.substring(11);
				} else if (param.startsWith("utm_medium")) {
					medium = param.substring(11);
				} else if (param.startsWith("utm_campaign")) {
					campaign = param.substring(13);
				} else if (param.startsWith("media_source")) {
					media = param.substring(13);
				} else if (param.startsWith("c=")) {
					c = param.substring(2);
				}
			}

			// Example: "media_source=x&c=y" with no utm values saves x as the source and y as the
			// campaign.
			saveInstallReferrer(TextUtils.isEmpty(source) ? media : source,
					medium,
					TextUtils.isEmpty(campaign) ? c : campaign);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
