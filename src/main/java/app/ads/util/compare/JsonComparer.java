/*
 * Contract for comparing two JSON objects, returning true when they count as equal.
 */
package app.ads.util.compare;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonComparer {

    boolean compare(JSONObject expected, JSONObject actual) throws JSONException;
}
