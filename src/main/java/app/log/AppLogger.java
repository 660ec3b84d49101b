package app.log;

import d.g.a.f;

import java.util.HashSet;

public final class AppLogger {

    /**
     * Tags in this set, and null tags, silence the tagged methods below. logInfo, logWarning and
     * logValue never check it.
     */
    public static final HashSet<String> ignoredTags = new HashSet<>();

    /**
     * No ignore check here, so ignoredTags does not affect this call.
     */
    public static void logInfo(String tag, Object... args) {
        f.a(tag, args);
    }

    public static void logWarning(String tag, Object... args) {
        f.b(tag, args);
    }

    public static void logError(String tag, String message, Object... args) {
        if (isIgnored(tag)) {
            return;
        }
        f.a(tag).c(message, args);
    }

    public static void logValue(Object value) {
        f.a(value);
    }

    public static void logWarningTagged(String tag, String message, Object... args) {
        if (isIgnored(tag)) {
            return;
        }
        f.a(tag).b(message, args);
    }

    /**
     * A null tag counts as ignored, so tagged calls made with null log nothing.
     */
    private static boolean isIgnored(String tag) {
        return tag == null || ignoredTags.contains(tag);
    }

    public static void logInfoTagged(String tag, String message, Object... args) {
        if (isIgnored(tag)) {
            return;
        }
        f.a(tag).a(message, args);
    }

    public static void logValueTagged(String tag, Object value) {
        if (isIgnored(tag)) {
            return;
        }
        f.a(tag).a(value);
    }

    public static void logException(String tag, Throwable throwable, String message, Object... args) {
        if (isIgnored(tag)) {
            return;
        }
        f.a(tag).a(throwable, message, args);
    }
}
