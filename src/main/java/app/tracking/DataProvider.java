package app.tracking;

import app.tracking.event.Event;

import java.util.HashMap;
import java.util.Map;

public interface DataProvider {

  DataProvider EMPTY = new DataProvider() {

    @Override
    public Map<String, Object> provideParams(Event event) {
      // A new empty map on each call, so the merge in Tracker.dispatch adds nothing.
      return new HashMap<>();
    }
  };

  /**
   * Returns map for provided metadata, which will be appended to each event's params.
   */
  Map<String, Object> provideParams(Event event);
}
