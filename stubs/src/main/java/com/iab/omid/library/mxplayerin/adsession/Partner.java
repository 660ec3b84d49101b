// Stand-in for the partner build of the IAB OM SDK (Partner), which is not served.
// It measures nothing and sends nothing; sessions only keep their state.
package com.iab.omid.library.mxplayerin.adsession;

public final class Partner {
    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.isEmpty() || version == null || version.isEmpty()) {
            throw new IllegalArgumentException("partner name and version are required");
        }
        return new Partner(name, version);
    }
}
