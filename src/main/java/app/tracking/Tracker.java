/*
 * Static facade that queues analytics events and exceptions onto one serial background executor
 * and fans them out to configured trackers. Setup.start must run first: it creates the
 * SerialExecutor and sets the debug flag and the global metadata provider, and track or
 * trackException calls made before it are logged and dropped. Builder.build then creates the
 * single instance from tracker builders and replays anything queued while no instance existed. All
 * queued work holds the shared lock, so pending lists, metadata merging and dispatch never
 * overlap.
 */
package app.tracking;

import android.app.Application;
import android.os.AsyncTask;

import app.log.AppLogger;
import app.tracking.event.Event;
import app.tracking.tracker.BaseTracker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public class Tracker {

  /**
   * Set by init and read through getInstance from executor tasks, so it is null until
   * Builder.build runs.
   */
  private static volatile Tracker instance;
  public static SerialExecutor executor;
  /**
   * Copied from Setup's debug flag; it gates debug logging here and the Firebase validation
   * checks.
   */
  private static boolean enabled;
  private static final Object lock = new Object();
  private static DataProvider metaProvider = DataProvider.EMPTY;
  /**
   * Both pending lists are touched only while holding lock, and are emptied when the instance
   * flushes them.
   */
  private static LinkedList<Throwable> pendingExceptions = new LinkedList<>();
  private static LinkedList<Event> pendingEvents = new LinkedList<>();

  private List<app.tracking.tracker.Tracker> processors;
  private ExceptionHandler handler;

  public static class Setup {

    private ExecutorService executorService;
    private boolean debug;
    private DataProvider metaProvider;

    public Setup setApplication(Application application) {
      return this;
    }

    public Setup setReportCrashes(boolean crashes) {
      return this;
    }

    public Setup setDebug(boolean debug) {
      this.debug = debug;
      return this;
    }

    public Setup setMetaProvider(DataProvider metaProvider) {
      this.metaProvider = metaProvider;
      return this;
    }

    public void start() {
      enabled = debug;

      // Without a supplied service, the shared AsyncTask pool is the delegate, and SerialExecutor
      // still runs only one task at a time on it.
      if (executorService == null) {
        executor = new SerialExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        executor = new SerialExecutor(executorService);
      }
      // A null provider keeps the previous one, so metaProvider is never null when dispatch uses
      // it.
      if (metaProvider != null) {
        Tracker.metaProvider = metaProvider;
      }
    }
  }

  /**
   * Guards the public entry points: before Setup.start there is no executor, so calls are logged
   * and ignored.
   */
  private static boolean ensureInitialized() {
    if (executor == null) {
      AppLogger.logError("TK", "TrackingUtil hasn't been initialized firstly.");
      return false;
    }
    return true;
  }


  /**
   * Each processor builder is turned into a tracker once here, in the order added, so dispatch
   * visits trackers in that order.
   */
  private Tracker(Builder builder) {
    handler = builder.handler;
    // Without a handler, exceptions are just printed to standard error.
    if (handler == null) {
      handler = new ExceptionHandler() {

        @Override
        public void handle(Throwable throwable, boolean debug) {
          throwable.printStackTrace();
        }
      };
    }
    processors = new ArrayList<>(builder.processors.size());
    for (BaseTracker.Builder processor : builder.processors) {
      processors.add(BaseTracker.create(processor));
    }
  }

  private synchronized static Tracker getInstance() {
    return instance;
  }

  /**
   * Enabled status for debugging.
   */
  public static boolean isEnabled() {
    return enabled;
  }

  public static class Builder {

    private List<BaseTracker.Builder> processors = new ArrayList<>(4);
    private ExceptionHandler handler;

    public Builder addProcessor(BaseTracker.Builder processor) {
      this.processors.add(processor);
      return this;
    }

    public Builder setHandler(ExceptionHandler handler) {
      this.handler = handler;
      return this;
    }

    public Tracker build() {
      return Tracker.init(this);
    }

  }

  /**
   * Replaces any earlier instance and relies on Setup.start having set executor, because
   * flushPending queues onto it.
   */
  private synchronized static Tracker init(Builder builder) {
    instance = new Tracker(builder);
    instance.flushPending();
    return instance;
  }

  /**
   * Replays on the serial executor under lock, exceptions before events; each list is cleared
   * after its loop so nothing is handed over twice.
   */
  private void flushPending() {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (lock) {
          for (Throwable throwable : pendingExceptions) {
            handleException(throwable);
          }
          pendingExceptions.clear();
          for (Event event : pendingEvents) {
            dispatch(event);
          }
          pendingEvents.clear();
        }
      }
    });
  }

  public static void track(Event event) {
    track(event, null);
  }

  /**
   * The per-call provider is applied when the task runs, before dispatch adds the global metadata,
   * so global keys win on a clash: per-call screen=a and global screen=b leave screen=b.
   */
  public static void track(final Event event, final DataProvider metaProvider) {
    if (!ensureInitialized()) return;

    executor.execute(new Runnable() {
      @Override
      public void run() {
      synchronized (lock) {
        applyMetadata(event, metaProvider);
        Tracker tracker = getInstance();
        if (tracker == null) {
          AppLogger.logError("TK", "TrackingUtil hasn't been initialized. Add event to pending list. " + event.name());
          pendingEvents.add(event);
        } else {
          tracker.dispatch(event);
        }
        }
      }
    });
  }

  /**
   * Skips null events, providers or param maps, and ignores null or empty metadata, so only real
   * values are merged into the event's own map.
   */
  private static void applyMetadata(Event event, DataProvider metaProvider) {
    if (event == null) return;
    if (metaProvider == null) return;
    if (event.getParams() == null) return;

    Map<String, Object> metadata = metaProvider.provideParams(event);
    if (metadata != null && !metadata.isEmpty()) {
      event.getParams().putAll(metadata);
    }
  }

  /**
   * Exceptions share the event queue, so a crash reported after an event is handled after it.
   */
  public static void trackException(final Throwable throwable) {
    if (!ensureInitialized()) return;

    executor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (lock) {
          Tracker tracker = getInstance();
          if (tracker == null) {
            AppLogger.logError("TK", "TrackingUtil hasn't been initialized. Add exception to pending list.");
            pendingExceptions.add(throwable);
          } else {
            tracker.handleException(throwable);
          }
        }
      }
    });
  }


  /**
   * A failing handler is printed and swallowed so it cannot re-enter trackException through the
   * executor's task wrapper.
   */
  private void handleException(Throwable throwable) {
    try {
      // The flag passed carries the debug status, not whether the crash was fatal.
      handler.handle(throwable, isEnabled());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs with lock held. Visits every processor through event.accept, letting the event choose how
   * each tracker handles it; a failing processor is reported as an exception and the rest still
   * run.
   */
  private void dispatch(Event event) {
    event.getParams().putAll(metaProvider.provideParams(event));

    if (isEnabled()) {
      debugPrint(event);
    }
    for (app.tracking.tracker.Tracker processor : processors) {
      try {
        event.accept(processor);
      } catch (Exception e) {
        trackException(e);
      }
    }
  }

  /**
   * Logs one line per event: name login with param user=7 gives "login : user:7 ; " followed by a
   * newline.
   */
  private void debugPrint(Event event) {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, Object> entry : event.getParams().entrySet()) {
      sb.append(entry.getKey());
      sb.append(":");
      sb.append(entry.getValue());
      sb.append(" ; \n");
    }
    AppLogger.logInfoTagged("TK", event.name() + " : " + sb.toString());
  }

  /**
   * Runs submitted tasks one after another on the delegate, in submission order, even if the
   * delegate is multi-threaded.
   */
  public static class SerialExecutor implements Executor {

    /**
     * current is non-null while a wrapped task is running or handed to the delegate; tasks holds
     * the ones still waiting.
     */
    final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Executor delegate;
    Runnable current;

    public SerialExecutor(Executor executor) {
      this.delegate = executor;
    }

    @Override
    public synchronized void execute(final Runnable task) {
      // Each wrapper reports its task's exceptions and always schedules the next task in finally,
      // which is what chains the queue.
      tasks.offer(new Runnable() {
        @Override
        public void run() {
          try {
            task.run();
          } catch (Exception e) {
            trackException(e);
          } finally {
            scheduleNext();
          }
        }
      });
      // The chain starts only when idle; otherwise the running wrapper picks this task up when it
      // finishes.
      if (current == null) {
        scheduleNext();
      }
    }

    /**
     * On rejection the task goes back to the front and current is cleared, so the next execute
     * call retries it first.
     */
    private synchronized void scheduleNext() {
      if ((current = tasks.poll()) != null) {
        try {
          delegate.execute(current);
        } catch (RejectedExecutionException e) {
          tasks.addFirst(current);
          current = null;
        }
      }
    }
  }
}
