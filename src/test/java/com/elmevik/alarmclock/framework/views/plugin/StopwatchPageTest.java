/*
 * Drives the stopwatch page of MainActivity, opened through the stopwatch intent, and the
 * process-wide StopwatchPresenter behind it. setUp resets TestApp, clears the presenter's static
 * instance by reflection, and finds the SwRootView by climbing up from the lap list. As the click
 * sequences show, btn_start starts and pauses the stopwatch. btn_reset records a lap while it runs
 * and resets it while paused.
 */
package com.elmevik.alarmclock.framework.views.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.module.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.IntentBuilder;
import unnamed.Stopwatch;
import unnamed.StopwatchPresenter;
import unnamed.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StopwatchPageTest {
    private ActivityController<MainActivity> main;
    private SwRootView page;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // Sets the private static field named instance to null, so the next getInstance call
        // builds a new presenter.
        ReflectionHelpers.setStaticField(StopwatchPresenter.class, "instance", null);
        page = showPage();
    }

    /** The stopwatch page of the main screen, opened as the stopwatch shortcut opens it. */
    private SwRootView showPage() {
        main = Robolectric.buildActivity(MainActivity.class,
                IntentBuilder.buildStopwatchIntent(RuntimeEnvironment.getApplication(), "test")).setup();
        TestApp.flush();
        View view = main.get().findViewById(R.id.rv_list_times);
        // Climbs the parents of the lap list until it reaches the SwRootView that holds it.
        while (!(view instanceof SwRootView)) {
            view = (View) view.getParent();
        }
        return (SwRootView) view;
    }

    private String shown() {
        // tv_mil_second carries its own separator, as the "00:00.00" check after reset shows.
        return ((TextView) page.findViewById(R.id.tv_big_time)).getText().toString()
                + ((TextView) page.findViewById(R.id.tv_mil_second)).getText();
    }

    private String lapRow(int position, int id) {
        RecyclerView list = page.findViewById(R.id.rv_list_times);
        // findViewHolderForAdapterPosition finds only rows that are laid out, so rows 0 and 1 must
        // be bound when it is called.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void startLapPauseResetFromThePage() {
        // Alpha 0.4 marks reset as locked before any start; it turns 1 once the stopwatch runs.
        assertEquals(0.4f, page.findViewById(R.id.btn_reset).getAlpha(), 0f);

        page.findViewById(R.id.btn_start).performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // After 1500 ms the big field shows "00:01", since it holds whole seconds only.
        assertEquals("00:01", ((TextView) page.findViewById(R.id.tv_big_time)).getText().toString());
        assertEquals(1f, page.findViewById(R.id.btn_reset).getAlpha(), 0f);

        page.findViewById(R.id.btn_reset).performClick();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        page.findViewById(R.id.btn_reset).performClick();
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        List<Stopwatch> laps = StopwatchPresenter.getInstance().getLapTimes();
        // Laps are listed newest first. The two reset taps were 2000 ms apart, checked with 50 ms
        // of slack.
        assertEquals(2000, laps.get(0).totalMillis - laps.get(1).totalMillis, 50);
        assertEquals("02", lapRow(0, R.id.tv_lap_index));
        Stopwatch split = laps.get(0).elapsedSince(laps.get(1));
        assertEquals(split.getFormattedTime() + "." + split.getHundredths(), lapRow(0, R.id.tv_lap_split));
        // The newest lap's total is about 1.5 s + 2 s = 3.5 s, which shows as "00:03".
        assertEquals("00:03", lapRow(0, R.id.tv_lap_total).substring(0, 5));
        // The oldest lap has no earlier lap, so its split equals its total.
        assertEquals(lapRow(1, R.id.tv_lap_total), lapRow(1, R.id.tv_lap_split));

        page.findViewById(R.id.btn_start).performClick();
        String paused = shown();
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        // While paused, 5 simulated seconds change nothing on screen.
        assertEquals(paused, shown());

        page.findViewById(R.id.btn_reset).performClick();
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        // Reset while paused zeroes the display, empties the lap list and locks reset again.
        assertEquals("00:00.00", shown());
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rv_list_times)).getAdapter().getItemCount());
        assertEquals(0.4f, page.findViewById(R.id.btn_reset).getAlpha(), 0f);
    }

    @Test
    public void timeKeepsRunningWhileThePageIsAway() {
        page.findViewById(R.id.btn_start).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        main.pause().stop().destroy();
        ShadowLooper.idleMainLooper(61000, TimeUnit.MILLISECONDS);
        page = showPage();
        // 1 s before the activity is destroyed plus 61 s while it is gone gives 62 s, shown as
        // "01:02". The time is kept by the presenter, not by the page.
        assertEquals("01:02", ((TextView) page.findViewById(R.id.tv_big_time)).getText().toString());
        assertEquals(StopwatchPresenter.STATE_RUNNING, StopwatchPresenter.getInstance().getState());
    }

    @Test
    public void lapsAndResetFollowTheState() {
        StopwatchPresenter presenter = StopwatchPresenter.getInstance();
        // Locked at first, and lap while stopped adds nothing. Once started, reset unlocks; once
        // paused, reset locks again.
        assertTrue(presenter.isResetLocked());
        presenter.lap();
        assertEquals(0, presenter.getLapTimes().size());
        presenter.toggle();
        presenter.reset();
        assertFalse(presenter.isResetLocked());
        presenter.toggle();
        presenter.reset();
        assertTrue(presenter.isResetLocked());
    }
}
