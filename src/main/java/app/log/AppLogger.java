/*
 * Static wrappers over the Logger library, grouped by level. The tagged methods, logError and
 * logException call isIgnored first and drop the message when the tag is null or listed in
 * ignoredTags. logInfo, logWarning and logValue call Logger directly and skip that check.
 */
package app.log;

import com.orhanobut.logger.Logger;

import java.util.HashSet;

public final class AppLogger {

    /**
     * Shared, mutable set read by isIgnored; adding a tag here silences the tag-checked methods
     * for it.
     */
    public static final HashSet<String> ignoredTags = new HashSet<>();

    /**
     * The tag goes to Logger as its message text, not as a tag, and the ignore set is not checked.
     */
    public static void logInfo(String tag, Object... args) {
        Logger.i(tag, args);
    }

    public static void logWarning(String tag, Object... args) {
        Logger.w(tag, args);
    }

    public static void logError(String tag, String message, Object... args) {
        if (isIgnored(tag)) {
            return;
        }
        Logger.t(tag).e(message, args);
    }

    public static void logValue(Object value) {
        Logger.d(value);
    }

    public static void logWarningTagged(String tag, String message, Object... args) {
        if (isIgnored(tag)) {
            return;
        }
        Logger.t(tag).w(message, args);
    }

    /**
     * A null tag counts as ignored, so any tag-checked call with a null tag logs nothing.
     */
    private static boolean isIgnored(String tag) {
        return tag == null || ignoredTags.contains(tag);
    }

    public static void logInfoTagged(String tag, String message, Object... args) {
        if (isIgnored(tag)) {
            return;
        }
        Logger.t(tag).i(message, args);
    }

    public static void logValueTagged(String tag, Object value) {
        if (isIgnored(tag)) {
            return;
        }
        Logger.t(tag).d(value);
    }

    public static void logException(String tag, Throwable throwable, String message, Object... args) {
        if (isIgnored(tag)) {
            return;
        }
        Logger.t(tag).e(throwable, message, args);
    }
}
