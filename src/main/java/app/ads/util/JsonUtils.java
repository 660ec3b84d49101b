/*
 * Compares and merges org.json config objects. jsonEquals wraps the structural comparison in
 * app.ads.util.compare, and mergeHouseAd walks the local object recursively and writes into the
 * matching remote structure.
 */
package app.ads.util;

import java.util.Iterator;

import app.ads.util.compare.JsonCompare;
import app.log.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {

    public static boolean jsonEquals(JSONObject json1, JSONObject json2) {
        // A null argument, or any exception from the comparison, gives false.
        if (json1 != null && json2 != null) {
            try {
                return JsonCompare.compare(json1, json2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Merges the local config into the remote one in place.
     */
    public static void mergeHouseAd(JSONObject remote, JSONObject local){
        try {
            Iterator<String> localKeys = local.keys();
            while (localKeys.hasNext()) {
                String key = localKeys.next();
                // Recurses only where both sides hold an object under the key; keys whose value
                // types differ are skipped. remote.get throws when remote lacks the key, and the
                // catch below logs it and ends the loop at this level.
                if (local.get(key) instanceof JSONObject && remote.get(key) instanceof JSONObject) {
                    mergeHouseAd((JSONObject) remote.get(key), (JSONObject) local.get(key));
                } else if (local.get(key) instanceof JSONArray && remote.get(key) instanceof JSONArray) {
                    JSONArray houseAds = (JSONArray) local.get(key);
                    JSONArray remoteAds = (JSONArray) remote.get(key);
                    // Runs up to the shorter array's length. For "ads", remote with 3 items and
                    // local with 2 appends local[0] and local[1], giving 5.
                    for (int i = 0; i < remoteAds.length() && i < houseAds.length(); i++) {
                        // remoteAds grows with each append, so the loop bound moves: remote with 1
                        // item and local with 3 appends all 3, giving 4.
                        if ("ads".equals(key)) {
                            remoteAds.put(remoteAds.length(), houseAds.get(i));
                        } else {
                            // Other arrays pair elements by index and merge them as objects;
                            // getJSONObject throws if an element is not an object.
                            mergeHouseAd(remoteAds.getJSONObject(i), houseAds.getJSONObject(i));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AdUtils.logMessage("merge house ad error:" + ex.toString());
            AppLogger.logWarning("JsonUtil ", "merge house ad error:" + ex.toString());
        }
    }

    public static boolean isNonEmpty(JSONObject json) {
        return json != null && json.length() > 0;
    }
}
