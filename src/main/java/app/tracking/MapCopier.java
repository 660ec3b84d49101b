/*
 * Strategy for copying an event's parameter map; the default COPIER ignores the event and returns
 * a shallow HashMap copy.
 */
package app.tracking;

import app.tracking.event.Event;

import java.util.HashMap;
import java.util.Map;

public interface MapCopier {

  MapCopier COPIER = new MapCopier() {

    @Override
    public Map<String, Object> copy(Event event, Map<String, Object> initial) {
      return new HashMap<>(initial);
    }
  };

  Map<String, Object> copy(Event event, Map<String, Object> initial);
}
