/*
 * Callback contract for page loading: start, progress changes, title changes and finish, each
 * carrying the URL or value.
 */
package app.listener;

public interface PageEventListener {
    void onPageStarted(String url);

    void onProgressChanged(int progress);

    void onTitleChanged(String title);

    void onPageFinished(String url);
}
