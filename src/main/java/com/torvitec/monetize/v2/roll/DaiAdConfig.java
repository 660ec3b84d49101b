/*
 * Turns one JSON object into a DaiAdConfig through a chained builder. parse maps each known key
 * onto a builder setter and returns null only when the input is null.
 */
package com.torvitec.monetize.v2.roll;

import org.json.JSONObject;

public class DaiAdConfig{

    public static DaiAdConfigBuilder builder() {
        return new DaiAdConfigBuilder();
    }

    private DaiAdConfig(DaiAdConfigBuilder builder) {
        boolean ena = builder.enabled;
        boolean needParameter = builder.needParameter;
        String assetKey = builder.assetKey;
        String apiKey = builder.apiKey;
        String contentSourceId = builder.contentSourceId;
        String videoId = builder.videoId;
        String streamFormat = builder.streamFormat;
        String licenseUrl = builder.licenseUrl;
        String drmScheme = builder.drmScheme;
        String descriptionUrl = builder.descriptionUrl;
        String adTagUrl = builder.adTagUrl;
        String targetId = builder.targetId;
    }

    /**
     * Missing keys become empty strings through optString, except streamFormat, which defaults to
     * "HLS", and needParameter, which defaults to true when the key is absent. For example,
     * {"enable":"1","assetKey":"k"} gives enabled true, needParameter true, streamFormat "HLS" and
     * assetKey "k", with every other string empty.
     */
    public static DaiAdConfig parse(JSONObject jsObj) {
        if(jsObj == null) {
            return null;
        }
        DaiAdConfigBuilder builder = DaiAdConfig.builder();
        // Enabled only when optString yields "1". A JSON number 1 also counts, because optString
        // turns it into "1".
        builder.setEnabled("1".equalsIgnoreCase(jsObj.optString("enable")));
        builder.setTargetId(jsObj.optString("targetId"));
        builder.setAssetKey(jsObj.optString("assetKey"));
        builder.setNeedParameter(jsObj.optBoolean("needParameter", true));
        builder.setApiKey(jsObj.optString("apiKey"));
        builder.setContentSourceId(jsObj.optString("contentSourceId"));
        builder.setLicenseUrl(jsObj.optString("licenseUrl"));
        builder.setStreamFormat(jsObj.optString("streamFormat","HLS"));
        builder.setVideoId(jsObj.optString("videoId"));
        builder.setDrmScheme(jsObj.optString("drmScheme"));
        // The JSON key here is descriptionUrlOfVideoAd, not descriptionUrl.
        builder.setDescriptionUrl(jsObj.optString("descriptionUrlOfVideoAd"));
        builder.setAdTagUrl(jsObj.optString("adTagUrl"));
        return builder.build();
    }

    /**
     * Mutable builder in which each setter returns the same instance for chaining. Fields not set
     * stay null or false.
     */
    public static final class DaiAdConfigBuilder {
        private boolean enabled;
        private boolean needParameter;
        private String assetKey;
        private String apiKey;
        private String contentSourceId;
        private String videoId;
        private String streamFormat;
        private String licenseUrl;
        private String drmScheme;
        private String descriptionUrl;
        private String adTagUrl;
        private String targetId;

        /**
         * Private, so builders come only from DaiAdConfig.builder().
         */
        private DaiAdConfigBuilder() {
        }

        public DaiAdConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public DaiAdConfigBuilder setNeedParameter(boolean needParameter) {
            this.needParameter = needParameter;
            return this;
        }

        public DaiAdConfigBuilder setAssetKey(String assetKey) {
            this.assetKey = assetKey;
            return this;
        }

        public DaiAdConfigBuilder setContentSourceId(String contentSourceId) {
            this.contentSourceId = contentSourceId;
            return this;
        }

        public DaiAdConfigBuilder setDescriptionUrl(String descriptionUrl) {
            this.descriptionUrl = descriptionUrl;
            return this;
        }

        public DaiAdConfigBuilder setDrmScheme(String drmScheme) {
            this.drmScheme = drmScheme;
            return this;
        }

        public DaiAdConfigBuilder setLicenseUrl(String licenseUrl) {
            this.licenseUrl = licenseUrl;
            return this;
        }

        public DaiAdConfigBuilder setStreamFormat(String streamFormat) {
            this.streamFormat = streamFormat;
            return this;
        }

        public DaiAdConfigBuilder setTargetId(String targetId) {
            this.targetId = targetId;
            return this;
        }

        public DaiAdConfigBuilder setVideoId(String videoId) {
            this.videoId = videoId;
            return this;
        }

        public DaiAdConfigBuilder setAdTagUrl(String adTagUrl) {
            this.adTagUrl = adTagUrl;
            return this;
        }

        public DaiAdConfigBuilder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        /**
         * Each call creates a new DaiAdConfig from the builder's current fields, so one builder
         * can be built more than once.
         */
        public DaiAdConfig build() {
            return new DaiAdConfig(this);
        }
    }
}
