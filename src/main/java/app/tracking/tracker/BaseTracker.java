/*
 * Base for trackers that holds a parameter copier, an extra-parameter provider and an optional
 * filter, all fixed at construction. A subclass's track first calls passesFilter, then buildParams
 * to turn the event into the map it sends. create(...) only delegates to the builder's build().
 */
package app.tracking.tracker;

import app.log.AppLogger;
import app.tracking.DataProvider;
import app.tracking.EventFilter;
import app.tracking.MapCopier;
import app.tracking.event.Event;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseTracker implements Tracker {

    private MapCopier paramsProvider;
    private DataProvider extraParamsProvider;

    private EventFilter filter;

    protected BaseTracker(
            MapCopier paramsProvider,
            DataProvider extraParamsProvider,
            EventFilter filter) {
        this.paramsProvider = paramsProvider;
        this.extraParamsProvider = extraParamsProvider;
        this.filter = filter;
    }

    public static BaseTracker create(BaseTracker.Builder builder) {
        return builder.build();
    }

    /**
     * Provider params go in first, and event params overwrite them on equal keys: extra {a:1, b:2}
     * with event params {b:3} gives {a:1, b:3}, which is then passed to the copier.
     */
    protected Map<String,Object> buildParams(Event event) {
        Map<String,Object> extra = new HashMap<>(extraParamsProvider.provideParams(event));
        extra.putAll(event.getParams());
        return paramsProvider.copy(event,extra);
    }

    /**
     * A null filter accepts every event; a rejected event is logged only while
     * app.tracking.Tracker.isEnabled() is true.
     */
    protected boolean passesFilter(Event event) {
        EventFilter filter = getFilter();
        if (filter == null || filter.accept(event)) {
            return true;
        }
        if (app.tracking.Tracker.isEnabled()) {
            AppLogger.logValueTagged(this.getClass().getSimpleName(), "event is filtered: " + event.name());
        }
        return false;
    }

    protected EventFilter getFilter() {
        return filter;
    }

    public static abstract class Builder {
        public boolean dryRun;
        public EventFilter filter;

        public Builder setDryRun(boolean dryRun) {
            this.dryRun = dryRun;
            return this;
        }

        protected abstract BaseTracker build();
    }
}
