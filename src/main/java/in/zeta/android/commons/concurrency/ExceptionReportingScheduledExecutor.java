/*
 * Scheduled thread pool that forwards failures of finished tasks to an ExceptionHandler. Tasks
 * passed through submit or schedule are wrapped in Futures that hold their exception instead of
 * throwing it. afterExecute therefore unwraps that exception by calling get() on a finished
 * future.
 */
package in.zeta.android.commons.concurrency;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

@SuppressWarnings("WeakerAccess")
class ExceptionReportingScheduledExecutor extends ScheduledThreadPoolExecutor {
  private final ExceptionHandler exceptionHandler;

  public ExceptionReportingScheduledExecutor(int corePoolSize,
      ThreadFactory threadFactory,
      ExceptionHandler exceptionHandler) {
    super(corePoolSize, threadFactory);
    this.exceptionHandler = exceptionHandler;
  }

  @Override
  protected void afterExecute(Runnable r, Throwable thr) {
    super.afterExecute(r, thr);
    // thr is non-null only when an exception escaped the task's run method; Future-wrapped tasks
    // keep theirs and report it through get() below.
    if (thr == null && r instanceof Future) {
      try {
        Future<?> future = (Future<?>) r;
        // A periodic task stays not done after a successful run, so get() is called only on
        // finished futures and never blocks the pool thread.
        if (future.isDone()) {
          future.get();
        }
      } catch (CancellationException | InterruptedException ce) {
        // ignored
      } catch (ExecutionException ee) {
        // The handler is given the task's own exception when one is present, rather than the
        // ExecutionException wrapper.
        thr = ee;
        if (ee.getCause() != null) {
          thr = ee.getCause();
        }
      } catch (Exception e) {
        thr = e;
      }
    }
    if (thr != null) {
      exceptionHandler.onException(thr);
    }
  }
}
