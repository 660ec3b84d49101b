/*
 * Sends events to Firebase Analytics after converting their parameters into a Bundle. track first
 * applies the inherited filter and parameter building. Only when Tracker.isEnabled() is true does
 * it check names, parameter counts, types and reserved prefixes, logging warnings and dropping the
 * event on the hard violations. Truncation of keys and string values, skipping of null values and
 * turning Booleans into strings happen in every mode. Builder.build fills in the default map
 * copier and data provider before the tracker is constructed.
 */
package app.tracking.firebase;

import android.content.Context;
import android.os.Bundle;

import app.log.AppLogger;
import app.tracking.DataProvider;
import app.tracking.MapCopier;
import app.tracking.dispatch.EventDispatcher;
import app.tracking.event.Event;
import app.tracking.tracker.BaseTracker;
import app.tracking.tracker.Tracker;
import app.tracking.util.BundleUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;
import java.util.Set;

public class FirebaseTracker extends BaseTracker {

  static {
    // Dispatcher that forwards events only to Firebase trackers; the instance is not kept.
    new EventDispatcher() {
      @Override
      public void dispatch(Event event, Tracker tracker) {
        if (tracker instanceof FirebaseTracker) {
          tracker.track(event);
        }
      }
    };
  }

  private final FirebaseAnalytics analytics;
  private final boolean dryRun;

  public FirebaseTracker(Builder builder) {
    super(builder.mapCopier, builder.dataProvider, builder.filter);
    // When the builder's dryRun flag is set, the bundle is still built but logEvent is skipped.
    this.dryRun = builder.dryRun;
    // Uses the context given to setContext to obtain the Analytics instance.
    this.analytics = FirebaseAnalytics.getInstance(builder.context);
  }

  @Override
  public void track(Event event) {
    // Filtered-out events are dropped before any validation or logging.
    if (!passesFilter(event)) return;

    boolean debugging = app.tracking.Tracker.isEnabled();

    // These name checks run only in debug mode; otherwise any name goes to logEvent as is, so a
    // 41-character name is dropped in debug but sent otherwise.
    if (debugging) {
      if (event.name().length() > 40) {
        AppLogger.logWarning("Firebase event name should contain 1 to 40 alphanumeric characters or underscores. %s", event.name());
        return;
      }

      char c = event.name().charAt(0);
      if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
        AppLogger.logWarning("Firebase event name should begin with alphabetic character. %s", event.name());
        return;
      }
    }

    Map<String, Object> params = buildParams(event);

    Bundle bundle = new Bundle();
    // A null parameter map still produces a logEvent call with an empty bundle unless dryRun is
    // set.
    if (params != null) {
      Set<String> keys = params.keySet();

      if (debugging) {
        // More than 50 keys drops the event; 26 to 50 keys only warns, and the event is still
        // sent.
        if (keys.size() > 50) {
          AppLogger.logWarning("Firebase event doesn't support over 25 parameters." + event.name());
          return;
        } else if (keys.size() > 25) {
          AppLogger.logWarning("Firebase event doesn't support over 25 parameters." + event.name() + ", pls check this(https://support.google.com/firebase/answer/7397304?hl=en)");
        }
      }

      // Reads each value from params by key; null values are skipped and never reach the bundle.
      for (String key : keys) {
        Object value = params.get(key);
        if (value == null) {
          continue;
        }

        if (debugging) {
          // An unsupported type returns mid-loop and discards the partly filled bundle, so one bad
          // value drops the whole event.
          if (!(value instanceof String) &&
                  !(value instanceof Integer) &&
                  !(value instanceof Long) &&
                  !(value instanceof Float) &&
                  !(value instanceof Double) &&
                  !(value instanceof Boolean)) {
            AppLogger.logWarning("Firebase only support String, Integer, Long, Float, Double type." + event.name() + " : " + key + " : " + value.toString());
            return;
          }

          if (key.startsWith("firebase_")) {
            AppLogger.logWarning("firebase_ prefix is reserved." + key);
            return;
          }
          // Over-long keys and strings only warn here, since they are truncated below.
          if (key.length() > 40) {
            AppLogger.logWarning("Firebase event parameter name should be in 40 characters." + key);
          }
          if (value instanceof String && ((String) value).length() > 100) {
            AppLogger.logWarning("Firebase event string parameter value should be in 100 characters." + event.name() + " : " + key + " : " + value);
          }
        }

        // Applied in all modes: a 120-character string keeps its first 100 characters, and a
        // 45-character key keeps its first 40.
        if (key.length() > 40) {
          key = key.substring(0, 40);
        }
        if (value instanceof String) {
          String stringValue = (String) value;
          if (stringValue.length() > 100) {
            value = stringValue.substring(0, 100);
          }
        }
        // Booleans are stored as the strings "true" or "false".
        if (value instanceof Boolean) {
          value = value.toString();
        }
        BundleUtils.put(bundle, key, value);
      }
      // Checked after the loop: in debug mode a non-numeric "value" parameter drops the event even
      // though the bundle is already complete.
      if (debugging) {
        Object value = params.get("value");
        if (value != null) {
          if (!(value instanceof Integer) &&
                  !(value instanceof Float) &&
                  !(value instanceof Double) &&
                  !(value instanceof Long)) {
            AppLogger.logWarning("Firebase value parameter should be Double or Long." + event.name() + " : " + value.toString());
            return;
          }
        }
      }
    }

    if (!this.dryRun) {
      analytics.logEvent(event.name(), bundle);
    }
  }

  public static class Builder extends BaseTracker.Builder {

    private Context context;
    private MapCopier mapCopier;
    private DataProvider dataProvider;

    public Builder setContext(Context context) {
      this.context = context;
      return this;
    }

    /**
     * Defaults are filled in on the builder itself, so the tracker is never constructed with a
     * null copier or provider from here.
     */
    @Override
    protected FirebaseTracker build() {
      if (mapCopier == null) {
        mapCopier = MapCopier.COPIER;
      }
      if (dataProvider == null) {
        dataProvider = DataProvider.EMPTY;
      }
      return new FirebaseTracker(this);
    }
  }
}
