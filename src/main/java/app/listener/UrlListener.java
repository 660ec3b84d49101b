/*
 * Callback contract letting a listener take over loading of a URL and receive load errors.
 */
package app.listener;

public interface UrlListener {
    boolean shouldOverrideUrl(String url);

    void onReceivedError(int errorCode, String description, String failingUrl);
}
