/*
 * Persists one cached ad response per ad type, and one SG token, as Gson JSON in a private
 * SharedPreferences file. Each load drops an expired entry by writing null back, so the next load
 * misses. A load returns null on a missing, expired or unparseable entry. Saving a response also
 * records the current time, which loadAdResponse later passes to AdResponse.isExpired.
 */
package com.torvitec.monetize.mxads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.torvitec.monetize.mxads.response.ad.AdResponse;

public class AdPreferences {

    private static final Gson gson = new Gson();

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("mx_ads_server_shared_pref", Context.MODE_PRIVATE);
    }

    // ================= AD RESPONSE =================

    public static AdResponse loadAdResponse(Context context, String adType) {
        SharedPreferences prefs = getPrefs(context);

        // The ad type is appended to a fixed prefix, so each type has its own slot.
        String adRes = prefs.getString(
                "mx_ads_full_screen_response" + adType,
                null
        );

        try {
            if (!TextUtils.isEmpty(adRes)) {
                AdResponse res =
                        gson.fromJson(adRes, AdResponse.class);
                // Expiry is judged against the load time stored with the response, not against the
                // time of this read.
                if (!res.isExpired(getLoadTime(context,adType))) {
                    return res;
                } else {
                    // Clearing stores a null string and a zero load time, so the stale entry is
                    // not parsed again.
                    saveAdResponse(context, adType, null);
                }
            }
        } catch (Exception ignore) {
        }
        // Reached on a missing, expired or unparseable entry; parse errors are swallowed.
        return null;
    }

    public static long getLoadTime(Context context,String adType) {
        // Zero when nothing was saved for this type or after the entry was cleared.
        return getPrefs(context).getLong(
                "mx_ads_full_screen_load_time" +adType,
                0
        );
    }

    /**
     * Passing null clears the entry: the string becomes null and the load time 0.
     */
    public static void saveAdResponse(Context context, String adType, AdResponse response) {
        
        // apply writes to disk in the background, while reads through the same preferences see the
        // change at once.
        getPrefs(context).edit()
                .putString(
                        "mx_ads_full_screen_response" + adType,
                        toJson(response)
                )
                .putLong(
                        "mx_ads_full_screen_load_time" +adType,
                        response != null ? System.currentTimeMillis() : 0
                )
                .apply();
    }


    // ================= SG TOKEN =================

    public static SgTokenManager.SgToken loadSgToken(Context context) {

        SharedPreferences prefs = getPrefs(context);

        String json = prefs.getString(
                "mx_ads_sg_token_data",
                null
        );

        try {
            if (!TextUtils.isEmpty(json)) {
                SgTokenManager.SgToken t =
                        gson.fromJson(json, SgTokenManager.SgToken.class);

                // The token's expiry uses its own creation time and lifetime, with no separate
                // load time.
                if (!t.isExpired()) {
                    return t;
                }else {
                    saveSgToken(context, null);
                }
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    // ================= HELPERS =================

    private static String toJson(Object obj) {
        // Null maps to null, so saving null stores a null string, which the loaders treat as
        // absent.
        return obj == null ? null : gson.toJson(obj);
    }

    public static void saveSgToken(Context context, SgTokenManager.SgToken token) {
        getPrefs(context).edit()
                .putString(
                        "mx_ads_sg_token_data",
                        toJson(token)
                )
                .apply();
    }
}
