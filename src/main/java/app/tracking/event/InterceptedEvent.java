/*
 * Event whose delivery to each tracker can be redirected: with a dispatcher, accept lets it
 * decide; with null, it falls back to direct tracking.
 */
package app.tracking.event;

import app.tracking.dispatch.EventDispatcher;
import app.tracking.tracker.Tracker;

public class InterceptedEvent extends BaseEvent {

  private final EventDispatcher interceptor;

  public InterceptedEvent(String name, EventDispatcher interceptor) {
    super(name);
    this.interceptor = interceptor;
  }

  @Override
  public void accept(Tracker tracker) {
    if (interceptor != null) {
      interceptor.dispatch(this, tracker);
    } else {
      super.accept(tracker);
    }
  }
}
