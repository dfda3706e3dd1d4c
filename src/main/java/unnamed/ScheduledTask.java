/*
 * Wraps a Runnable with a name, a thread priority, a timeout in milliseconds and scheduling state
 * guarded by lock. All constructors chain into the four-argument one, and unnamed tasks get
 * "task-N" names from a synchronized counter. cancel, setDeadline and isActive read or write state
 * only while holding lock.
 */
package unnamed;

import android.os.Process;
import android.util.Log;

public class ScheduledTask implements Runnable {
  private static long idCounter;
  /**
   * 15000 ms when TaskConfig.SHORT_TIMEOUT is set, otherwise 30000 ms.
   */
  private static final int defaultTimeout = TaskConfig.SHORT_TIMEOUT ? 15 * 1000 : 30 * 1000;

  private static synchronized long generateId() {
    return idCounter++;
  }
  private long deadline;

  final Object lock = new Object();
  long startTime;
  int priority = Process.THREAD_PRIORITY_BACKGROUND;
  int timeout = defaultTimeout;
  String name;
  protected Runnable task;
  boolean started;
  boolean interrupted;
  long lastRunTime;

  /**
   * @param name     name of the job
   * @param priority scheduling priority
   * @param timeout  timeout, 0 keeps the default
   * @param task     Runnable class to run
   */
  public ScheduledTask(String name, int priority, int timeout, Runnable task) {
    // Names may not be null or empty; generated names look like "task-0", "task-1" and so on.
    if (name == null || "".equals(name)) {
      throw new IllegalArgumentException("Task name is empty : " + name);
    }
    this.name = name;
    this.priority = priority;
    // A timeout of 0 keeps the default, so ScheduledTask(name, p, 0, r) gets 15000 or 30000.
    if (timeout != 0) {
      this.timeout = timeout;
    }
    if (task != null) {
      this.task = task;
    }
  }

  public ScheduledTask() {
    this("task-" + generateId(), null);
  }

  public ScheduledTask(Runnable task) {
    this("task-" + generateId(), task);
  }

  public ScheduledTask(String name, Runnable task) {
    this(name, Process.THREAD_PRIORITY_BACKGROUND, task);
  }

  public ScheduledTask(String name, int priority, Runnable task) {
    this(name, priority, 0, task);
  }


  @Override
  public void run() {
    // With no task, run does nothing unless a subclass sets the protected task or overrides run.
    if (task != null) {
      task.run();
    }
  }

  /**
   * Marks the task as interrupted.
   */
  public void cancel() {
    synchronized (lock) {
      interrupted = true;
    }
  }

  public void onException(Throwable e) {
    Log.w("CMWorkerThread", "Task run exception [" + name + "] : ", e);
    Log.e("CMWorkerThread", "ScheduleTask onException", e);
  }

  void setDeadline(long time) {
    synchronized (lock) {
      deadline = time;
    }
  }

  boolean isActive() {
    synchronized (lock) {
      // Inactive only while both startTime and the deadline are 0 or less.
      return startTime > 0 || deadline > 0;
    }
  }

  public void onCompleted() {

  }
}
