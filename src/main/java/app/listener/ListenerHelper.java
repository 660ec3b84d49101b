/*
 * Answers whether a URL should be blocked for a listener; shouldBlock returns false for any
 * listener and URL.
 */
package app.listener;

public final class ListenerHelper {

    public static boolean shouldBlock(UrlListener listener, String url) {
        return false;
    }
}
