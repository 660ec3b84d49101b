/*
 * Converts OkHttp Headers to a map, keeping one value per name and dropping any name whose value
 * is null or empty.
 */
package app.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class HeaderUtils {
    public static Map<String, String> headersToMap(Headers headers) {
        HashMap<String, String> headerMap = new HashMap<>();
        for (String key : headers.names()) {
            // Headers.get returns the last value for a name, so a repeated header keeps only its
            // last value.
            String value = headers.get(key);
            if (!TextUtils.isEmpty(value)) {
                headerMap.put(key, value);
            }
        }
        return headerMap;
    }
}
