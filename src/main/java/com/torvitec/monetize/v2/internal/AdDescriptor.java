/*
 * Immutable result of parsing one ad entry: type, id and house-only flag.
 */
package com.torvitec.monetize.v2.internal;

public class AdDescriptor {

    public final String type;
    public final String id;
    public final boolean houseOnly;

    public AdDescriptor(String type, String id, boolean houseOnly) {
        this.type = type;
        this.id = id;
        this.houseOnly = houseOnly;
    }
}
