/*
 * Adds activity-result handling to bridge handlers, and destroy passes this handler to
 * HandlerUtils.release.
 */
package app.webbridge;

import android.content.Intent;

public abstract class BaseActivityHandler implements ActivityHandler {

    @Override
    public void destroy() {
        HandlerUtils.release(this);
    }

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
