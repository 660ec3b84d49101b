/*
 * Wraps the default ad parser and decides whether each parsed ad may be shown, based on an
 * optional start time, an expiry window in minutes and a show probability. Entries with no start
 * time always pass. Started, unexpired entries are shown or hidden by a probability roll. The roll
 * happens on every parse for "session", once per calendar day for "day", or once for good for
 * "once". The "day" and "once" results are kept in the "adMetadata" preferences, so later parses
 * repeat them until the entry expires and its keys are removed.
 */
package com.mx.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torvitec.monetize.v2.internal.AdDescriptor;
import com.torvitec.monetize.v2.internal.AdParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class AdFrequencyFilter implements AdParser {
    private final Context context;
    private SharedPreferences metadataPrefs;

    public AdFrequencyFilter(Context context){
        this.context = context;
    }
    @Override
    public AdDescriptor parse(JSONObject jsonObject) {
        AdDescriptor itemDescriptor = AdParser.DEFAULT.parse(jsonObject);
        if(itemDescriptor == null) //简单的ad item 解析
            return null;

        // The preferences are opened lazily, on the first parse that yields a descriptor, and
        // reused afterwards.
        if(metadataPrefs == null){
            metadataPrefs = context.getSharedPreferences("adMetadata", Context.MODE_PRIVATE);
        }

        // Expiry is in minutes counted from the start time; -1 means the entry never expires.
        int expired = jsonObject.optInt("expired", -1);
        String startTime = jsonObject.optString("startTime", "");
        String format = jsonObject.optString("format", "yyyy-MM-dd HH:mm");
        Date start = null;
        String strategy = jsonObject.optString("strategy", "day");
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        try {
            // A startTime that does not match the format throws, and the catch below hides the ad.
            start = TextUtils.isEmpty(startTime) ? null : new SimpleDateFormat(format, Locale.ENGLISH).parse(startTime);
            if (start != null) {
                if (start.after(now))
                    return null;
                if (expired == -1)
                    return itemDescriptor;
                // For example, expired 30 gives an end 1,800,000 ms after start; once that passes,
                // the stored keys are removed and null is returned.
                long endTime = start.getTime() + expired * 60L * 1000;
                if (endTime < now.getTime()) {
                    //clear list, pref metadata remove entry name
                    clearExpiredEntries(itemDescriptor, start, metadataPrefs);
                    return null;
                }
            } else {
                // With no start time, probability and strategy are never checked.
                return itemDescriptor; // no start time meaning always
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        double probability = jsonObject.optDouble("probability", 1);
        // Probabilities of 1 or more are shown without rolling or storing anything.
        if(probability > 1.0 || Math.abs(1.0 - probability) < 1e-8) //probability == 1.0
            return itemDescriptor;

        if (TextUtils.equals(strategy, "session")) {
            if (rollProbability(probability)) return itemDescriptor;
            return null;
        } else if (TextUtils.equals(strategy, "day")) {
            // Calendar months are zero-based, hence the +1. Each day yields a new key, so a fresh
            // roll is made daily.
            String entryName = buildEntryKey(itemDescriptor, start) + "_" + calendar.get(Calendar.YEAR) + "_" + (calendar.get(Calendar.MONTH) + 1) + "_" + calendar.get(Calendar.DAY_OF_MONTH);
            return consumeQuota(entryName, probability, itemDescriptor, metadataPrefs);
        } else if(TextUtils.equals(strategy, "once")){
            return consumeQuota(buildEntryKey(itemDescriptor, start), probability, itemDescriptor, metadataPrefs);
        } else {
            // An unrecognised strategy hides the ad.
            return null;
        }
    }

    /**
     * A stored value of 0 (absent) means not yet decided, so it rolls and persists 1 for shown or
     * -1 for hidden. A stored 1 shows the ad; any other value hides it.
     */
    private static AdDescriptor consumeQuota(String entry, double probability, AdDescriptor descriptor, SharedPreferences metadataPrefs) {
        SharedPreferences.Editor editor = metadataPrefs.edit();
        int quota = metadataPrefs.getInt(entry, 0);
        if(quota == 0) {
            boolean show = rollProbability(probability);
            editor.putInt(entry, show ? 1 : -1);
            editor.apply();
            if(show) return descriptor;
        } else if(quota == 1) {
            return descriptor;
        }
        return null;
    }

    private static void clearExpiredEntries(AdDescriptor adDescriptor, Date startTime, SharedPreferences metadataPrefs) {
        try {
            String key = buildEntryKey(adDescriptor, startTime);
            Map<String, ?> adMetadata = metadataPrefs.getAll();
            List<String> deleteSet = new LinkedList<>();
            for (String entry : adMetadata.keySet()) {
                // Substring matching also catches the day-suffixed keys, which begin with the base
                // key.
                if (entry.contains(key)) {
                    deleteSet.add(entry);
                }
            }
            if(deleteSet.size() > 0){
                SharedPreferences.Editor editor = metadataPrefs.edit();
                for (String entryToDelete : deleteSet) {
                    editor.remove(entryToDelete);
                }
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * start must be non-null. parse only reaches the calls after a start time has been parsed.
     */
    private static String buildEntryKey(AdDescriptor descriptor, Date start) {
        // For example, id 7 and a start of 1000 ms give "7_1000".
        return descriptor.id + "_" + start.getTime();
    }

    private static boolean rollProbability(double probability) {
        Random r = new Random();
        // The absolute remainder lies in 0..9999, so probability 0.25 passes when it is below
        // 2500, about a quarter of the time.
        return Math.abs(r.nextInt()%10000) < probability*10000;
    }
}
