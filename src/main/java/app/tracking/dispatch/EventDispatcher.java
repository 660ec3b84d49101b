package app.tracking.dispatch;

import app.tracking.event.Event;
import app.tracking.tracker.Tracker;

/**
 * Decides, per event and tracker, whether the event reaches that tracker and in what form.
 */
public interface EventDispatcher {

    /**
     * The default dispatcher. Always forward input events to input trackers.
     */
    EventDispatcher FORWARDER = new EventDispatcher() {
        // Forwards every event unchanged, whatever the tracker's type.
        @Override
        public void dispatch(Event event, Tracker tracker) {
            tracker.track(event);
        }
    };

    /**
     * Dispatch the {@code event} to the {@code tracker}. Usually, it forwards the input event to
     * its underlying tracker by calling {@code tracker.track(event)}. It can also change the
     * forwarding behavior according to event name, event params, tracker identity, etc.
     *
     * @param event   The input event, which will be forwarded by Tracker.
     * @param tracker Identify the tracker to dispatch.
     */
    void dispatch(Event event, Tracker tracker);
}
