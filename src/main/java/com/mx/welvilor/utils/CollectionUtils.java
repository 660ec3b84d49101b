/*
 * Null-tolerant helpers for collections and maps: emptiness checks, joining strings with a
 * separator, and a guarded map put.
 */
package com.mx.welvilor.utils;

import android.text.TextUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CollectionUtils {
    public static <V> boolean isEmpty(Collection<V> c) {
        return c == null || c.size() <= 0;
    }

    public static <V> boolean isEmpty(Map<?, ?> map) {
        return map == null || map.size() <= 0;
    }


    /**
     * The separator goes between items only, so ["a","b","c"] with "," gives "a,b,c"; a null or
     * empty list gives "" and a null item is appended as "null".
     */
    public static String join(List<String> data,String seperator){
        StringBuilder bob = new StringBuilder();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                String identity = data.get(i);
                bob.append(identity);
                if (i != data.size() - 1) {
                    bob.append(seperator);
                }
            }
        }
        return bob.toString();
    }

    /**
     * Returns null only for a null map; otherwise returns the same map, written to only when key
     * is non-empty and value non-null.
     */
    public static Map<String,Object> putIfValid(Map<String,Object> originalMap,String key,Object value){
        if(originalMap == null){
            return null;
        }
        if(TextUtils.isEmpty(key)){
            return originalMap;
        }
        if(value == null){
            return originalMap;
        }
        originalMap.put(key,value);
        return originalMap;
    }
}
