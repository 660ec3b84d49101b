/*
 * Appends an AdRequest's parameter map to a base URL as query parameters, returning the URL
 * unchanged when it or the map is empty.
 */
package com.torvitec.monetize.v2.loader;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

public class UrlParams {

    public static String appendParams(String baseUrl, AdRequest params) {
        return TextUtils.isEmpty(baseUrl) || params == null ? baseUrl : appendParams(baseUrl, params.params);
    }

    /**
     * 将参数拼接到 Url 后面
     */
    public static String appendParams(String baseUrl, Map<String, Object> params) {

        if (TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }

        if (params == null || params.isEmpty()) {
            return baseUrl;
        }

        Uri uri = Uri.parse(baseUrl);
        Set<String> names = null;
        try {
            // Opaque URIs such as mailto: throw here; names then stays null and no duplicate check
            // is made.
            names = uri.getQueryParameterNames();
        } catch (UnsupportedOperationException ignored) {

        }

        Uri.Builder builder = uri.buildUpon();
        for (Object entryObj :  params.keySet()){

            String key = (String) entryObj;

            // Base URL values win: a key already in the query keeps its original value and is not
            // appended again.
            if (names != null && names.contains(key)) {
                //ignore, if the key was already exists in current url
                continue;
            }
            Object value = params.get(key);

            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // String.valueOf turns a null value into the text null; the builder encodes key and
            // value.
            builder.appendQueryParameter(key, String.valueOf(value));
        }

        return builder.build().toString();
    }
}
