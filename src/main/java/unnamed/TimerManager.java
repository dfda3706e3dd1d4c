package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;

/**
 * The one countdown timer of the process. It ticks once a second to the timer page's handler
 * (what 1: "h;m;s" left, arg1 1 on the finishing tick; what 2: "left;total" seconds for the ring;
 * what 3: clear the ring), keeps its state in AlarmServiceManager and shows the timer
 * notification while a timer is set.
 *
 * Stored state: startMillis is the wall time the current run began and durationMillis the time
 * left at that moment; a paused timer stores startMillis -1 and its time left; an idle one 0 and 0.
 */
public class TimerManager {
    public static final int NOTIFICATION_ID = 4097;

    private static final int IDLE = 0;
    private static final int RUNNING = 1;
    private static final int PAUSED = 2;
    private static final int COMPLETED = 3;

    private static TimerManager instance;

    private int state = IDLE;
    private long totalMillis;
    // Time left when the current run began, or when the timer was paused.
    private long leftMillis;
    // SystemClock.elapsedRealtime() when the current run began.
    private long runStart;
    private Handler viewHandler;
    private final Handler tickHandler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public static synchronized TimerManager getInstance() {
        if (instance == null) {
            instance = new TimerManager();
            instance.restore();
        }
        return instance;
    }

    private Context context() {
        return MainApp.getInstance().getApplicationContext();
    }

    private AlarmServiceManager settings() {
        return AlarmServiceManager.getInstance(context());
    }

    /**
     * Picks up a timer stored before the process last ended. A run that would already have ended
     * is dropped.
     */
    private void restore() {
        long start = settings().getStartMillis();
        long duration = settings().getDurationMillis();
        int h = settings().getHours();
        int m = settings().getMinutes();
        int s = settings().getSeconds();
        totalMillis = ((h < 0 ? 0 : h) * 3600L + (m < 0 ? 0 : m) * 60L + (s < 0 ? 0 : s)) * 1000L;
        if (start == -1 && duration > 0) {
            state = PAUSED;
            leftMillis = duration;
        } else if (start > 0 && start + duration > System.currentTimeMillis()) {
            leftMillis = start + duration - System.currentTimeMillis();
            runStart = SystemClock.elapsedRealtime();
            state = RUNNING;
            scheduleTick();
        } else if (start != 0 || duration != 0) {
            save();
        }
        if (totalMillis < leftMillis) {
            totalMillis = leftMillis;
        }
    }

    public void setHandler(Handler handler) {
        viewHandler = handler;
    }

    public boolean isRunning() {
        return state == RUNNING;
    }

    public boolean isPaused() {
        return state == PAUSED;
    }

    public boolean isStarted() {
        return state == RUNNING || state == PAUSED;
    }

    public boolean isCompleted() {
        return state == COMPLETED;
    }

    /**
     * True while a timer runs or is paused; the page then enables its reset button.
     */
    public boolean canReset() {
        return state != IDLE;
    }

    public long getRemainingSeconds() {
        return (millisLeft() + 999) / 1000;
    }

    public long getTotalSeconds() {
        return (totalMillis + 999) / 1000;
    }

    private long millisLeft() {
        if (state == RUNNING) {
            return Math.max(0, leftMillis - (SystemClock.elapsedRealtime() - runStart));
        }
        return state == PAUSED ? leftMillis : 0;
    }

    /**
     * Sets the time left. An idle timer starts counting down from it at once; a paused one keeps
     * it until it is resumed.
     */
    public void setTime(int hours, int minutes, int seconds) {
        long millis = (hours * 3600L + minutes * 60L + seconds) * 1000L;
        if (millis <= 0) {
            return;
        }
        if (state == PAUSED) {
            if (getRemainingSeconds() != millis / 1000) {
                leftMillis = millis;
                save();
            }
            return;
        }
        if (state == RUNNING) {
            return;
        }
        settings().setTimer(hours, minutes, seconds);
        totalMillis = millis;
        leftMillis = millis;
        run();
    }

    /**
     * true resumes a paused timer, false pauses a running one.
     */
    public void setRunning(boolean running) {
        if (running && state == PAUSED && leftMillis > 0) {
            run();
        } else if (!running && state == RUNNING) {
            leftMillis = millisLeft();
            state = PAUSED;
            tickHandler.removeCallbacks(tick);
            save();
            showNotification();
            sendProgress();
        }
    }

    private void run() {
        runStart = SystemClock.elapsedRealtime();
        state = RUNNING;
        save();
        showNotification();
        tickHandler.removeCallbacks(tick);
        onTick();
    }

    /**
     * Brings the state in line with the clock and stores it.
     */
    public void syncState() {
        if (state == RUNNING && millisLeft() <= 0) {
            tickHandler.removeCallbacks(tick);
            finish();
            return;
        }
        save();
    }

    /**
     * Updates the notification to the current state, so its button offers what the other state
     * needs (pause while running, start while paused).
     */
    public void refreshNotification() {
        if (isStarted()) {
            showNotification();
        }
    }

    public void stop() {
        prepare();
    }

    /**
     * Makes the timer ready for a new time: idle, nothing stored, no notification and an empty
     * ring.
     */
    public void prepare() {
        clear();
        cancelNotification();
        if (viewHandler != null) {
            viewHandler.sendEmptyMessage(3);
        }
    }

    public void clear() {
        tickHandler.removeCallbacks(tick);
        state = IDLE;
        leftMillis = 0;
        save();
    }

    /**
     * Runs once the finished timer's ring has been handed to the alarm path: the timer goes back
     * to idle and the app is told that the time is up.
     */
    public void onTimeUp() {
        prepare();
        NotificationHelper.sendTimerHint(context());
    }

    public void onTimerHint(Context context) {
        Toast.makeText(context, R.string.timer_time_up, Toast.LENGTH_LONG).show();
    }

    private void onTick() {
        if (state != RUNNING) {
            return;
        }
        long left = millisLeft();
        if (left <= 0) {
            finish();
            return;
        }
        sendTime(left, false);
        sendProgress();
        showNotification();
        // The next tick comes when the shown second changes.
        long delay = left % 1000;
        scheduleTick(delay == 0 ? 1000 : delay);
    }

    private void scheduleTick() {
        scheduleTick(0);
    }

    private void scheduleTick(long delay) {
        tickHandler.removeCallbacks(tick);
        tickHandler.postDelayed(tick, delay);
    }

    /**
     * The finishing tick: the page's handler rings the timer through the alarm path.
     */
    private void finish() {
        state = COMPLETED;
        leftMillis = 0;
        save();
        cancelNotification();
        sendProgress();
        sendTime(0, true);
    }

    private void sendTime(long millis, boolean finished) {
        if (viewHandler == null) {
            return;
        }
        long seconds = (millis + 999) / 1000;
        Message msg = viewHandler.obtainMessage(1, finished ? 1 : 0, 0,
                (seconds / 3600) + ";" + (seconds / 60 % 60) + ";" + (seconds % 60));
        viewHandler.sendMessage(msg);
    }

    private void sendProgress() {
        if (viewHandler != null && totalMillis > 0) {
            viewHandler.obtainMessage(2, getRemainingSeconds() + ";" + getTotalSeconds()).sendToTarget();
        }
    }

    private void save() {
        AlarmServiceManager settings = settings();
        if (state == RUNNING) {
            settings.setStartMillis(System.currentTimeMillis() - (SystemClock.elapsedRealtime() - runStart));
            settings.setDurationMillis(leftMillis);
        } else if (state == PAUSED) {
            settings.setStartMillis(-1);
            settings.setDurationMillis(leftMillis);
        } else {
            settings.setStartMillis(0);
            settings.setDurationMillis(0);
        }
    }

    private void showNotification() {
        Context context = context();
        long seconds = getRemainingSeconds();
        String left = seconds >= 3600
                ? String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format("%02d:%02d", seconds / 60, seconds % 60);
        boolean running = state == RUNNING;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.createTimersChannel(context))
                .setSmallIcon(R.drawable.normal_ic_notification_timer)
                .setContentTitle(context.getString(R.string.timer_notification_title))
                .setContentText(running ? left : context.getString(R.string.timer_paused, left))
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID,
                        IntentBuilder.buildTimerIntent(context, "timer_notification"), PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(running)
                .setOnlyAlertOnce(true)
                .addAction(0, context.getString(running ? R.string.timer_action_pause : R.string.timer_action_start),
                        actionIntent(context, running ? "cm_action_timer_pause" : "cm_action_timer_start"))
                .addAction(0, context.getString(R.string.timer_action_stop), actionIntent(context, "cm_action_timer_stop"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent actionIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
