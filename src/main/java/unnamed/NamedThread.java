/*
 * Thread subclass that names each instance with a prefix plus a process-wide sequence number, logs
 * uncaught exceptions as warnings, and counts threads currently inside run.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class NamedThread extends Thread {

  private static final AtomicInteger threadCount = new AtomicInteger();
  private static final AtomicInteger runningCount = new AtomicInteger();
  private static final String DEFAULT_PREFIX = "generalThread";

  public NamedThread(Runnable runnable) {
    this(runnable, DEFAULT_PREFIX);
  }

  public NamedThread(Runnable runnable, String threadNamePrefix) {
    // One static counter serves every prefix, so the first thread built with the default prefix is
    // named generalThread-1.
    super(runnable, threadNamePrefix + "-" + threadCount.incrementAndGet());
    setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
      @Override
      public void uncaughtException(Thread thread, Throwable e) {
        Log.w(DEFAULT_PREFIX, "ThreadName: " + thread.getName(), e);
      }
    });
  }

  @Override
  public void run() {
    try {
      runningCount.incrementAndGet();
      super.run();
    } finally {
      // The decrement sits in finally, so the count drops even when the runnable throws.
      runningCount.decrementAndGet();
    }
  }

}
