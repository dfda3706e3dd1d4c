package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on the main thread (a Handler on the main looper, so any thread may post) or, in
 * order, on one background thread.
 */
public class DelayedTaskRunner {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(new WorkerThreadFactory());

    /** Default delay of runDelayed without a delay, in ms. */
    private static final long DEFAULT_DELAY = 200;

    // ----- background

    public static void runAsync(Runnable task) {
        BACKGROUND.execute(task);
    }

    public static void runInBackground(Runnable task) {
        runAsync(task);
    }

    // ----- main thread

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void post(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void postOnMain(Runnable task) {
        post(task);
    }

    public static void postOnMainDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public static void runOnMainThread(Runnable task) {
        post(task);
    }

    public static void runLater(Runnable task) {
        post(task);
    }

    public static void runDelayed(Runnable task) {
        postDelayed(task, DEFAULT_DELAY);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public static void runDelayedOnUi(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    /** Removes a pending main-thread task; null is ignored. */
    public static void cancel(Runnable task) {
        if (task != null) {
            MAIN.removeCallbacks(task);
        }
    }
}
