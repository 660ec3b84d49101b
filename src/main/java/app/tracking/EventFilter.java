/*
 * Predicate deciding whether a given event should be accepted for tracking.
 */
package app.tracking;

import app.tracking.event.Event;

public interface EventFilter {

  boolean accept(Event event);
}
