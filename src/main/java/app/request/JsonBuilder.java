/*
 * Fluent builder for a JSONObject that skips any null or empty key and any null value.
 */
package app.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonBuilder {
    private final Map<String, Object> params = new HashMap<>();

    /**
     * Returns this so puts can be chained; a repeated key keeps the last value put.
     */
    public JsonBuilder put(String key, Object value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            params.put(key, value);
        }
        return this;
    }

    public JSONObject build() {
        return new JSONObject(params);
    }
}
