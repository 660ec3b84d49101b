/*
 * Persists a comma-separated list of targeting ids in the "mx_ads_shared_pref" preferences,
 * together with the time it was last saved. addTargeting adds each id at most once per day and
 * restarts the list on a new day. Writes use apply, so disk writes are asynchronous but later
 * reads see the new values at once.
 */
package com.torvitec.monetize.v2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

public class TargetingStore {

    public static String getTargeting(Context context) {
        return getPrefs(context).getString("content_house_targeting", null);
    }

    public static void saveTargeting(Context context, String current) {
        getPrefs(context).edit().putString("content_house_targeting", current).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("mx_ads_shared_pref", Context.MODE_PRIVATE);
    }
    public static void saveTime(Context context, long time) {
        getPrefs(context).edit().putLong("content_save_time", time).apply();
    }

    public static long getSaveTime(Context context) {
        // Defaults to 0 when never saved, which isToday treats as not today, so the first add
        // starts a new list.
        return getPrefs(context).getLong("content_save_time", 0);
    }

    /**
     * The list restarts with only this id when it is empty or was last saved on an earlier day.
     * Presence is tested against the whole comma-separated entries of the joined string.
     */
    public static void addTargeting(Context context, String id) {
        if (TextUtils.isEmpty(id))
            return;
        StringBuilder builder = new StringBuilder();
        String current = TargetingStore.getTargeting(context);
        long time = TargetingStore.getSaveTime(context);
        if (TextUtils.isEmpty(current) || !DateUtils.isToday(time)) {
            builder.append(id);
        } else if (("," + current + ",").contains("," + id + ",")) {
            return;
        } else {
            builder.append(current).append(",").append(id);
        }
        TargetingStore.saveTargeting(context, builder.toString());
        // Every successful add refreshes the save time, so the list lasts until the day changes
        // after its latest addition.
        TargetingStore.saveTime(context, System.currentTimeMillis());
    }
}
