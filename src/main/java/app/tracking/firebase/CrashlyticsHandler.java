package app.tracking.firebase;

import app.tracking.ExceptionHandler;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Records every throwable through Crashlytics as a non-fatal exception; the debug flag is ignored.
 */
public class CrashlyticsHandler implements ExceptionHandler {

  @Override
  public void handle(Throwable throwable, boolean debug) {
    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    crashlytics.recordException(throwable);
  }
}
