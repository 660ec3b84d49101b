/*
 * Pairs a name with an AdParser in final fields that code inside this package reads directly.
 */
package com.torvitec.monetize;

import com.torvitec.monetize.v2.internal.AdParser;

class AdapterInfo {
    final String name;
    final AdParser adapter;

    public AdapterInfo(String name, AdParser adapter) {
        this.name = name;
        this.adapter = adapter;
    }
}
