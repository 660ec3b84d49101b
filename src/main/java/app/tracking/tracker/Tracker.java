/*
 * Contract through which trackers receive events: one track call.
 */
package app.tracking.tracker;

import app.tracking.event.Event;

public interface Tracker {

    void track(Event event);

}
