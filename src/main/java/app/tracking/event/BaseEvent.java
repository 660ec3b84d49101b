/*
 * Named event with a parameter map created at construction; getParams returns that live map, and
 * accept hands the event to the given tracker's track.
 */
package app.tracking.event;

import app.tracking.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

public class BaseEvent implements Event {

  protected final String name;
  protected final Map<String, Object> params;

  public BaseEvent(String name) {
    this.name = name;
    this.params = new HashMap<>(32);
  }

  @Override
  public void accept(Tracker tracker) {
    tracker.track(this);
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public Map<String, Object> getParams() {
    return params;
  }
}
