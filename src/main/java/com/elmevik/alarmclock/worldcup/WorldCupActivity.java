/*
 * Shows a scrollable list of World Cup matches and lets the user turn a per-match alarm on or off.
 * Setup sizes the toolbar and root view around the system bars, loads the match list, and finds
 * the first match dated today. It then passes the matches, that index and the stored alarms to the
 * adapter and scrolls to that row. The activity is the adapter's switch listener, so each toggle
 * comes back through onSwitchChanged. A toggle either creates a new alarm at the match time or
 * enables or disables the alarm already attached to the row.
 */
package com.elmevik.alarmclock.worldcup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elmevik.alarmclock.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import unnamed.AlarmGroups;
import unnamed.AlarmQuery;
import unnamed.AlarmRepository;
import unnamed.EventTracker;
import unnamed.Alarm;
import unnamed.SystemBarUtils;
import unnamed.WorldCupAdapter;
import unnamed.WorldCupData;
import unnamed.WorldCupMatch;

public class WorldCupActivity extends AppCompatActivity implements WorldCupAdapter.OnSwitchListener {
    private RecyclerView recyclerView;

    private ArrayList<WorldCupMatch> matches;

    /**
     * Static entry point, so callers need only a Context to open this screen.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, WorldCupActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_worldcup);
        initViews();
    }

    private void initViews(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        SystemBarUtils.clearFullscreenFlag(getWindow());
        int statusBarHeight =  SystemBarUtils.getStatusBarHeight();
        // The toolbar grows by the status bar height, and that same height becomes its top
        // padding, so its content keeps its old height and sits below the status bar area.
        toolbar.getLayoutParams().height += statusBarHeight;
        toolbar.setPadding(toolbar.getPaddingLeft(),
                statusBarHeight,
                toolbar.getPaddingRight(),
                toolbar.getPaddingBottom());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Bottom padding equal to the navigation bar height keeps the list's last rows clear of
        // that bar.
        findViewById(R.id.root_view).setPadding(0, 0, 0, SystemBarUtils.getNavigationBarHeight(this));
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        WorldCupData worldCupData = new WorldCupData();
        matches = worldCupData.items;
        // The index is needed before the adapter is built, because the adapter receives it and the
        // list scrolls to it.
        int todayPos = findTodayIndex();
        WorldCupAdapter worldCupAdapter = new WorldCupAdapter(matches, todayPos, AlarmRepository.getInstance().getAlarms(getApplicationContext()));
        recyclerView.setAdapter(worldCupAdapter);
        recyclerView.scrollToPosition(todayPos);
        // The listener is attached after the adapter is set, so switch callbacks reach
        // onSwitchChanged only from this point on.
        worldCupAdapter.setOnSwitchListener(this);
    }

    /**
     * Formats the current date as yyyy-MM-dd in the default time zone, turns it into a key, and
     * scans the list in order. It returns the first match with that key, or 0 when none matches,
     * so the list then opens at the top.
     */
    private int findTodayIndex() {
        Date today = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        int size = matches.size();
        int todayKey = WorldCupMatch.dateToKey(sdf.format(today));
        for (int i = 0; i < size; i++) {
            WorldCupMatch match = matches.get(i);
            int key = match.getDateKey();
            if (key == todayKey) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onSwitchChanged(WorldCupAdapter.Item item, boolean on) {
        // item.position indexes the same list the adapter was given, so the match and the row line
        // up.
        WorldCupMatch match = matches.get(item.position);
        if (on) {
            EventTracker.logEvent("fifa_open_c");
            // A row that already has an alarm is re-enabled and saved rather than duplicated.
            if (item.alarm != null) {
                item.alarm.getSchedule().query.setEnabled(true);
                AlarmRepository.getInstance().editAlarm(item.alarm, getApplicationContext());
            } else {
                // The new alarm's Calendar starts at the match's own time.
                Calendar c = Calendar.getInstance();
                c.setTime(match.getMatchTime());
                AlarmGroups alarmGroups = AlarmGroups.DEFAULT_GROUP;
                // The label takes the form "Home VS Away", built from the two team name resources.
                // The group is shared, so it holds the label only while the alarm is built.
                alarmGroups.setLabel(getResources().getString(match.getHomeNameRes()) + " VS " + getResources().getString(match.getAwayNameRes()));
                Alarm alarm = AlarmQuery.buildAlarm(getApplicationContext(), alarmGroups, c);
                alarmGroups.setLabel(null);
                AlarmRepository.getInstance().addAlarm(alarm, getApplicationContext());
                // Keeping the new alarm on the item means later toggles of this row take the edit
                // paths instead of building another alarm.
                item.alarm = alarm;
            }
        } else {
            EventTracker.logEvent("fifa_close_c");
            // Turning off a row that has no alarm only logs the event.
            if (item.alarm != null) {
                item.alarm.getSchedule().query.setEnabled(false);
                AlarmRepository.getInstance().editAlarm(item.alarm, getApplicationContext());
            }
        }
    }
}
