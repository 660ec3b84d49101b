/*
 * Contract for trackable events: a name, mutable params and visitor-style accept.
 */
package app.tracking.event;

import app.tracking.tracker.Tracker;

import java.util.Map;

public interface Event {

  String name();

  void accept(Tracker tracker);

  Map<String, Object> getParams();
}
