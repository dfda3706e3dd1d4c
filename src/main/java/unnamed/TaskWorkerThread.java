/*
 * Runs one ScheduledTask on a thread named "CM-" plus the task name. It raises or lowers the
 * thread to the task's priority, runs the task and then sets background priority. The run time is
 * logged as a warning when it is over 1000 ms, otherwise as info. cancelTask and handleError pass
 * straight to the task.
 */
package unnamed;

import android.os.Process;
import android.util.Log;

/**
 * <p>任务线程 </p>
 *
 */

public class TaskWorkerThread extends Thread {
    private ScheduledTask task;
    long startTime;

    public TaskWorkerThread(ScheduledTask task) {
        super("CM-" + task.name);
        this.task = task;
    }

    public void cancelTask(){
        task.cancel();
    }

    public void handleError(Throwable error){
        task.onException(error);
    }
    @Override
    public void run() {
        Log.i("CMWorkerThread", "Task " + task.name + " start");
        startTime = System.currentTimeMillis();
        // The priority is changed only when it differs from the current one.
        if (Process.getThreadPriority(Process.myTid()) != task.priority)
            Process.setThreadPriority(task.priority);
        task.run();
        if (Process.getThreadPriority(Process.myTid()) != Process.THREAD_PRIORITY_BACKGROUND)
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        long costTime = getElapsedTime();
        if (costTime > 1000) {
            Log.w("CMWorkerThread", "Task " + task.name + " end " + costTime);
        } else {
            Log.i("CMWorkerThread", "Task " + task.name + " end " + costTime);
        }
    }
    public long getElapsedTime() {
        // Before run has begun, startTime is still 0, so the result is the whole epoch time.
        return System.currentTimeMillis() - startTime;
    }
}
