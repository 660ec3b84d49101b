/*
 * Static entry to the JSON comparison. The two-argument form builds a new JsonComparator for each
 * call, and the three-argument form uses the caller's JsonComparer.
 */
package app.ads.util.compare;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonCompare {
    private static JsonComparer createComparator() {
        return new JsonComparator();
    }
    public static boolean compare(JSONObject expectedJson, JSONObject actualJson, JsonComparer customComparator) throws JSONException {
        return customComparator.compare(expectedJson, actualJson);
    }

    public static boolean compare(JSONObject expectedJson, JSONObject actualJson) throws JSONException {
        return compare(expectedJson, actualJson, createComparator());
    }
}
