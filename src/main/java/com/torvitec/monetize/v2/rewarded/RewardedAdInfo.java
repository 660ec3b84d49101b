/*
 * Exposes a type accessor that throws instead of returning a value.
 */
package com.torvitec.monetize.v2.rewarded;

public class RewardedAdInfo {
    public String getType() {
        throw null;
    }
}
