/*
 * Decides whether two JSON objects are structurally equal, recursing through nested objects and
 * arrays. compareObjects needs every expected key in actual with a matching value and no extra
 * keys in actual, and compareValues chooses the rule by value type. Arrays compare element by
 * element in order, and a key path such as "a.b[0]" is built and passed down with each call.
 */
package app.ads.util.compare;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonComparator implements JsonComparer {

    @Override
    public final boolean compare(JSONObject expected, JSONObject actual) throws JSONException {
        return compareObjects("",expected, actual);
    }

    protected boolean isBothNumbers(Object expected, Object actual) {
        return (expected instanceof Number) && (actual instanceof Number);
    }

    public boolean compareObjects(String key, JSONObject expected, JSONObject actual) throws JSONException {
        // Both checks run. compareFields alone would accept an actual with extra keys, which
        // containsAllKeys rejects.
        boolean fieldsMatch = compareFields(key, expected, actual);
        boolean noExtraKeys = containsAllKeys(key, expected, actual);
        return fieldsMatch && noExtraKeys;
    }

    public boolean compareValues(String key, Object expected, Object actual) throws JSONException {
        if (isBothNumbers(expected, actual)) {
            // Numbers compare by double value, so Integer 1 and Double 1.0 match.
            if (numbersDiffer(expected, actual))
                return false;
        } else {
            // Otherwise actual's class must be expected's class or a subclass, so a String against
            // an Integer fails before any equals call.
            if (!(expected.getClass().isAssignableFrom(actual.getClass())))
                return false;
            else if (expected instanceof JSONArray)
                return compareArrays(key, (JSONArray) expected, (JSONArray) actual);
            else if (expected instanceof JSONObject)
                return compareObjects(key, (JSONObject) expected, (JSONObject) actual);
            else if (!expected.equals(actual))
                return false;
        }
        return true;
    }

    protected boolean compareFields(String key, JSONObject expected, JSONObject actual) throws JSONException {
        // keySet returns sorted keys, so the walk stops at the first mismatch in key order.
        for (String expectedKey : JsonKeyUtils.keySet(expected)) {
            Object expectedValue = expected.get(expectedKey);
            if (actual.has(expectedKey)) {
                Object actualValue = actual.get(expectedKey);
                if (!compareValues(JsonKeyUtils.joinKey(key, expectedKey), expectedValue, actualValue))
                    return false;
            } else
                return false;
        }
        return true;
    }


    public boolean compareArrays(String key, JSONArray expected, JSONArray actual) throws JSONException {
        // Length is checked first so compareArrayElements can index actual with expected's
        // indices.
        if (expected.length() != actual.length()) {
            return false;
        }

        // if nothing to compare, return early
        if (expected.length() == 0) {
            return true;
        }

        // do the compare
        return compareArrayElements(key, expected, actual);

    }

    protected boolean compareArrayElements(String key, JSONArray expected, JSONArray actual) throws JSONException {
        // Order matters: [1,2] and [2,1] differ at index 0.
        for (int i = 0; i < expected.length(); i++) {
            Object expectedElement = expected.get(i);
            Object actualElement = actual.get(i);
            if (!compareValues(key + "[" + i + "]", expectedElement, actualElement))
                return false;
        }
        return true;
    }

    protected boolean numbersDiffer(Object expected, Object actual) {
        return ((Number) expected).doubleValue() != ((Number) actual).doubleValue();
    }

    protected boolean containsAllKeys(String key, JSONObject expected, JSONObject actual) {
        // Only presence is checked here; values were compared in compareFields.
        for (String actualKey : JsonKeyUtils.keySet(actual)) {
            if (!expected.has(actualKey)) {
                return false;
            }
        }
        return true;
    }
}
