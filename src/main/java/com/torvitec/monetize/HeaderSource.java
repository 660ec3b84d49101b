package com.torvitec.monetize;

import java.util.Map;

/**
 * Supplies a header map together with an integer priority.
 */
public interface HeaderSource {

    Map<String, String> getHeaders();

    int getPriority();
}
