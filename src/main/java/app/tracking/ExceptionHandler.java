package app.tracking;

public interface ExceptionHandler {

  /**
   * fatal receives Tracker.isEnabled(), the debug flag, not the severity of the crash.
   */
  void handle(Throwable throwable, boolean fatal);
}
