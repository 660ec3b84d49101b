/*
 * Turns the advertiser text of an AdMob UnifiedNativeAd into a key=value map and answers questions
 * about single keys, such as the ad variant under "adv", the "ca" flag or any named field. The
 * Object-taking helpers each check the type and parse afresh, so no state is kept between calls.
 * Callers that already hold a parsed map can use the two map-based helpers instead of parsing
 * again.
 */
package com.torvitec.monetize.v2.admob;

import android.text.TextUtils;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.torvitec.monetize.v2.internal.MxAdType;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads "~"-separated key=value tags from the string returned by b() on an UnifiedNativeAd object.
 */
public class AdTagParser {

    /**
     * Each helper parses the tags again on every call. Objects that are not UnifiedNativeAd give null, false or
     * NORMAL_AD.
     */
    public static String getMxctTag(Object object) {
        if (object instanceof UnifiedNativeAd) {
            UnifiedNativeAd nativeAd = (UnifiedNativeAd) object;
            Map<String, String> tags = parseTags(nativeAd);
            return tags.get("mxct");
        }
        return null;
    }

    /**
     * Splits on "~" and then on "=", keeping a piece only when its "=" split yields exactly two
     * parts; a later duplicate key overwrites an earlier one. For "adv=mxi~ca=1~x~a=b=c" the map
     * is {adv=mxi, ca=1}.
     */
    public static Map<String, String> parseTags(final UnifiedNativeAd nativeAd) {
        final Map<String, String> tags = new HashMap<>();
        String tagString = nativeAd.getAdvertiser();
        if (TextUtils.isEmpty(tagString)) {
            return tags;
        }
        final String[] pairs = tagString.split("~");
        // A string made only of separators, such as "~~", splits to an empty array because Java
        // drops trailing empty strings, so this returns the empty map.
        if (pairs.length <= 0) {
            return tags;
        }
        for (String tag : pairs) {
            if (!TextUtils.isEmpty(tag)) {
                final String[] ary = tag.split("=");
                if (ary.length == 2) {
                    tags.put(ary[0], ary[1]);
                }
            }
        }
        return tags;
    }

    static MxAdType getAdType(Object object) {
        if (object instanceof UnifiedNativeAd) {
            UnifiedNativeAd nativeAd = (UnifiedNativeAd) object;
            Map<String, String> tags = parseTags(nativeAd);

            final String adType = tags.get("adv");
            // A missing tag is swapped for the empty string because a switch on a null String
            // throws; unknown values fall through to NORMAL_AD.
            switch (adType == null ? "" : adType) {
                case "mxi":
                    return MxAdType.MX_INTERNAL_AD;
                case "mxcta":
                    return MxAdType.MX_CUSTOM_CTA_AND_TITLE;
                case "mximage":
                    return MxAdType.MX_CUSTOM_IMAGE_ONLY;
            }
        }
        return MxAdType.NORMAL_AD;
    }

    public static boolean isCaEnabled(Object object) {
        if (object instanceof UnifiedNativeAd) {
            UnifiedNativeAd nativeAd = (UnifiedNativeAd) object;
            Map<String, String> tags = parseTags(nativeAd);

            final String caTag = tags.get("ca");
            // Only the exact value "1" enables it; values such as "true" or " 1" do not.
            return "1".equals(caTag);
        }
        return false;
    }

    static boolean isInternalAd(Object object) {
        return getAdType(object) == MxAdType.MX_INTERNAL_AD;
    }

    public static String getHeadlineText(Object object) {
        return getAdField(object, "ht");
    }

    public static String getAdField(Object object, String name) {
        if (object instanceof UnifiedNativeAd) {
            UnifiedNativeAd nativeAd = (UnifiedNativeAd) object;
            Map<String, String> tags = parseTags(nativeAd);

            return tags.get(name);
        }
        return null;
    }

    public static String getTag(Map<String, String> tags) {
        return tags.get("tag");
    }

    /**
     * When "tadv" is missing or empty, falls back to the whole unparsed advertiser string, tags
     * included.
     */
    public static String getTadvOrBody(Map<String, String> tags, UnifiedNativeAd nativeAd) {
        String tadv = tags.get("tadv");
        return TextUtils.isEmpty(tadv) ? nativeAd.getAdvertiser() : tadv;
    }
}
