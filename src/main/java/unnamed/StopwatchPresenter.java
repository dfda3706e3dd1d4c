package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The stopwatch of the process. Time is counted from SystemClock.elapsedRealtime(), so it keeps
 * running while no page is attached; an attached page gets the time about 30 times a second.
 */
public class StopwatchPresenter {

    public interface TimeListener {
        void onTimeUpdate(String time);

        void onMilliUpdate(String millisec);
    }

    public interface StateListener {
        void onReset();

        void onRunning();

        void onStopped();

        /**
         * A lap was recorded.
         */
        void onLap();
    }

    public static final int STATE_RESET = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_STOPPED = 2;

    private static StopwatchPresenter instance;

    private int state = STATE_RESET;
    // Time counted before the current run.
    private long accumulated;
    private long runStart;
    // Lap totals, newest first.
    private final List<Stopwatch> laps = new ArrayList<Stopwatch>();
    private TimeListener timeListener;
    private StateListener stateListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            publishTime();
            if (state == STATE_RUNNING && timeListener != null) {
                handler.postDelayed(this, 33);
            }
        }
    };

    public static synchronized StopwatchPresenter getInstance() {
        if (instance == null) {
            instance = new StopwatchPresenter();
        }
        return instance;
    }

    public List<Stopwatch> getLapTimes() {
        return laps;
    }

    /**
     * Hands the current state and time to the page at once.
     */
    public void attach(TimeListener timeListener, StateListener stateListener) {
        this.timeListener = timeListener;
        this.stateListener = stateListener;
        if (state == STATE_RESET) {
            stateListener.onReset();
        } else if (state == STATE_RUNNING) {
            stateListener.onRunning();
        } else {
            stateListener.onStopped();
        }
        handler.removeCallbacks(updater);
        updater.run();
    }

    public void detach() {
        handler.removeCallbacks(updater);
        timeListener = null;
        stateListener = null;
    }

    private long elapsed() {
        return accumulated + (state == STATE_RUNNING ? SystemClock.elapsedRealtime() - runStart : 0);
    }

    private Stopwatch current() {
        Stopwatch time = new Stopwatch();
        time.addTime(elapsed());
        return time;
    }

    private void publishTime() {
        if (timeListener == null) {
            return;
        }
        Stopwatch time = current();
        timeListener.onTimeUpdate(time.getFormattedTime());
        timeListener.onMilliUpdate("." + time.getHundredths());
    }

    /**
     * Elapsed time in units of 2 ms, so the page's dial (30000 units a turn) turns once a minute.
     */
    public int getSeconds() {
        return (int) (elapsed() / 2);
    }

    /**
     * Starts a reset or stopped stopwatch, or stops a running one.
     */
    public void toggle() {
        if (state == STATE_RUNNING) {
            accumulated = elapsed();
            state = STATE_STOPPED;
            EventTracker.logStopwatchStop();
            handler.removeCallbacks(updater);
            publishTime();
            if (stateListener != null) {
                stateListener.onStopped();
            }
        } else {
            runStart = SystemClock.elapsedRealtime();
            state = STATE_RUNNING;
            EventTracker.logStopwatchStart();
            if (stateListener != null) {
                stateListener.onRunning();
            }
            handler.removeCallbacks(updater);
            updater.run();
        }
    }

    /**
     * Records a lap while running.
     */
    public void lap() {
        if (state != STATE_RUNNING) {
            return;
        }
        laps.add(0, current());
        EventTracker.logStopwatchLap();
        if (stateListener != null) {
            stateListener.onLap();
        }
    }

    public void reset() {
        if (state == STATE_RUNNING) {
            return;
        }
        state = STATE_RESET;
        accumulated = 0;
        laps.clear();
        EventTracker.logStopwatchClear();
        if (stateListener != null) {
            stateListener.onReset();
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Nothing to reset and no lap to take before the first start.
     */
    public boolean isResetLocked() {
        return state == STATE_RESET;
    }
}
