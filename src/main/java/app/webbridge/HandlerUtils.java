package app.webbridge;

/**
 * Holds shared helpers for bridge handlers. BaseActivityHandler.destroy() calls release here.
 */
public final class HandlerUtils {

    /**
     * Releases a handler; currently does nothing.
     * @param handler handler to release
     */
    public static void release (final ActivityHandler handler) {
    }
}
