/*
 * Header source that returns a new empty map on every call at priority 1, and whose equals reports
 * false for every object, itself included.
 */
package com.mx.welvilor.ad;

import com.torvitec.monetize.HeaderSource;

import java.util.HashMap;
import java.util.Map;

public class EmptyAdConfig implements HeaderSource {

    @Override
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }
}
