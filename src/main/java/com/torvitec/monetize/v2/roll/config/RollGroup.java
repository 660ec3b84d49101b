/*
 * Wraps the ad entries built for one roll position; each entry holds one placement object.
 */
package com.torvitec.monetize.v2.roll.config;

import java.util.List;

public class RollGroup {
    public RollGroup(List<Entry> entries) {

    }

    public static class Entry {
        private final Object ad;

        public Entry(String adType, Object ad) {
            this.ad = ad;
        }
    }
}
