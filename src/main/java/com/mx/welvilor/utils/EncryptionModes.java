/*
 * Holds the fixed strings of the request protocol: two host public keys, HTTP method names, and
 * the header name each request param is sent under. The signed-key getters at the end return
 * header names in the order the signature covers them. They reuse the plain getters, so a renamed
 * header stays in step in both places. Headers such as ad id, locale, time zone, density, screen,
 * CPU, memory and languages are sent but are not among the signed ones.
 */
package com.mx.welvilor.utils;

/**
 * Names of the request protocol's params (sent as headers) and the hosts' public keys that
 * RequestSigner encrypts each request's AES key with.
 */
public class EncryptionModes {

    /**
     * The release host's key. Its private half is held by the release server only.
     */
    private static final String RELEASE_HOST_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAr89QSSZRMnEB+Bww8Mln65pfYry/9DmOaeKHljTaBYowR8Pnj90RHfMXLQ0zYErFZFg8gXRUFGFm06ELGNf57PLK4HNEpFqtgARdX6bMKD86SvGG3/ZJdClxcWDJXa4iK1xHr8be1xhhCUvh/pvehRuVPoOVrAt9atgzYjpptLIKwh8s+6Ma+q1GBIRs3jiOZBA1I4WPXDShawBs+Fg9e0kToxSzQw+YE8H1n5Qzodq79YnUnVAfxLsVtmL+wRolwSi7q9X6TyzGMsN7sf55RRv9fDo+Vad3fvlT4u1bHBIrJ2vjzmRG7cV2y3/qzZtrT/PyhZvySSOXhNgoZtWVZwIDAQAB";

    /**
     * The test host's key. Its private half is held by the stand-in backend (stubs/server).
     */
    private static final String TEST_HOST_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArm+DsQsjl77befRHAQedy0R2KSieOzsPyGgUwiC1hU1JaaXsKrmoDpKI3ZO6E70kaue4syYaC53xCzKONSulqhcUXqxv5tZUOJEtO/MmahYS45sHnscoFvVSOPbfkKEUwrT41v9CouyH9+xY7b+XLiW6CIMTMQvnZD77N3ktdqvhL2fse1M6+jvOlmTNp9idoVyWj6JRFaSa1t5XrtbMIEHUHYbID1jhCS6UQV3R91PFQ24x2f7cWNzr9PQH9Dx5zh69t4NtuUNVV28HJMSmBhKgAyfVvhyvRnC81KKwirVyqNa8EdrUcZPTVSuNYsqsXumPOxspMo2VXj4varzdWwIDAQAB";

    /**
     * Each key belongs to one host, so a request must use the getter matching the host it is sent
     * to.
     */
    public static String getReleaseHostKey() {
        return RELEASE_HOST_KEY;
    }

    public static String getTestHostKey() {
        return TEST_HOST_KEY;
    }

    public static String forGet() {
        return "GET";
    }

    public static String forPost() {
        return "POST";
    }

    public static String flagKey() {
        return "x-flag";
    }

    public static String packageNameKey() {
        return "x-package";
    }

    public static String channelKey() {
        return "x-channel";
    }

    public static String uuidKey() {
        return "x-uuid";
    }

    public static String adIdKey() {
        return "x-ad-id";
    }

    public static String androidIdKey() {
        return "x-android-id";
    }

    public static String versionCodeKey() {
        return "x-version-code";
    }

    public static String sdkVersionKey() {
        return "x-sdk";
    }

    public static String localeKey() {
        return "x-locale";
    }

    public static String timeZoneKey() {
        return "x-timezone";
    }

    public static String densityKey() {
        return "x-density";
    }

    public static String screenSizeKey() {
        return "x-screen";
    }

    public static String cpuCountKey() {
        return "x-cpu";
    }

    public static String totalMemoryKey() {
        return "x-memory";
    }

    public static String languagesKey() {
        return "x-languages";
    }

    public static String onlineDebugKey() {
        return "x-online-debug";
    }

    public static String dataSaveKey() {
        return "x-data-save";
    }

    public static String clientInfoKey() {
        return "x-client-info";
    }

    public static String mccKey() {
        return "x-mcc";
    }

    public static String modelKey() {
        return "x-model";
    }

    public static String riskFlagsKey() {
        return "x-risk";
    }

    public static String tokenKey() {
        return "x-token";
    }

    public static String timeSyncedKey() {
        return "x-time-synced";
    }

    public static String timestampKey() {
        return "x-ts";
    }

    public static String nonceKey() {
        return "x-nonce";
    }

    public static String encryptionModeKey() {
        return "x-encryption";
    }

    public static String encryptedSecretKey() {
        return "x-secret";
    }

    public static String signatureKey() {
        return "x-sign";
    }

    /**
     * Standard HTTP header name, capitalised unlike the x- params.
     */
    public static String contentLengthKey() {
        return "Content-Length";
    }

    // The params after the timestamp and the nonce that the signature covers, in signing order.

    public static String thirdSignedKey() {
        // The ordinals start at third because the timestamp and nonce come first. Swapping two of
        // the returns here changes the string that gets signed.
        return flagKey();
    }

    public static String fourthSignedKey() {
        return packageNameKey();
    }

    public static String fifthSignedKey() {
        return channelKey();
    }

    public static String sixthSignedKey() {
        return uuidKey();
    }

    /**
     * The ad id header, declared between uuid and android id, is left out of the signed order.
     */
    public static String seventhSignedKey() {
        return androidIdKey();
    }

    public static String eighthSignedKey() {
        return versionCodeKey();
    }

    public static String ninthSignedKey() {
        return sdkVersionKey();
    }

    public static String tenthSignedKey() {
        return mccKey();
    }

    public static String eleventhSignedKey() {
        return modelKey();
    }

    public static String twelfthSignedKey() {
        return riskFlagsKey();
    }

    /**
     * Time-synced is signed before the token, the reverse of their order among the getters above.
     */
    public static String thirteenthSignedKey() {
        return timeSyncedKey();
    }

    public static String fourteenthSignedKey() {
        return tokenKey();
    }

    public static String fifteenthSignedKey() {
        return encryptionModeKey();
    }

    public static String sixteenthSignedKey() {
        // The only signed name without a getter of its own above, so it is written out here.
        return "x-sign-version";
    }
}
