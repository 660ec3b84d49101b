package app.tracking;

public interface ExceptionHandler {

  /**
   * debug receives Tracker.isEnabled(), the debug flag, not the severity of the crash.
   */
  void handle(Throwable throwable, boolean debug);
}
