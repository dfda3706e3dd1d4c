/*
 * Lists missed alarms from MissedAlarmStore, puts the missed count in the title and subtitle, then
 * empties the store. It refreshes on create and on each new intent and logs the entrance extra
 * each time. Closing it always starts the main activity's default tab.
 */
package com.elmevik.alarmclock.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;

import unnamed.EventTracker;
import unnamed.IntentBuilder;
import unnamed.MissedAlarmAdapter;
import unnamed.MissedAlarmStore;
import unnamed.SystemBarUtils;

public class MissedEventsActivity extends AppCompatActivity {
    private TextView descView;
    private RecyclerView contentList;
    private MissedAlarmAdapter missedAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.applyWindowFlags(getWindow());
        setContentView(R.layout.activity_miss_layout);
        initToolbar();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshContent();
        // A missing extra is logged as an empty entrance rather than null.
        String clickEntrance = intent.getStringExtra("click_entrance");
        if (null == clickEntrance) {
            clickEntrance = "";
        }
        EventTracker.getInstance(this).logPosition("missed", clickEntrance);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // finish() always reopens the main screen's default tab through the application context,
        // whether it was triggered by back, the toolbar arrow or a call from code.
        Intent intent = IntentBuilder.buildDefaultTabIntent(MainApp.getInstance().getApplicationContext(), "");
        MainApp.getInstance().startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, R.anim.fade_out);
    }

    private void refreshContent() {
        // The adapter is created and attached only once; later refreshes reuse it and only replace
        // its items.
        if (missedAdapter == null) {
            missedAdapter = new MissedAlarmAdapter(this);
            contentList.setAdapter(missedAdapter);
            contentList.setVerticalScrollBarEnabled(true);
            contentList.setOnCreateContextMenuListener(this);
        }
        missedAdapter.setItems(MissedAlarmStore.getInstance().getEntries());
        missedAdapter.notifyDataSetChanged();
        // The entries and count are read before clearAll, so the title and subtitle show this
        // batch; for example 3 missed alarms give a count of 3, and the next refresh starts from 0
        // unless new ones arrive.
        int missCount = MissedAlarmStore.getInstance().getCount();
        setTitle(String.format(getString(R.string.miss_alarm_title), missCount));
        // The subtitle string is parsed as HTML after formatting, so markup in the resource is
        // rendered.
        descView.setText(Html.fromHtml(String.format(getString(R.string.miss_alarm_sub_title), missCount)));
        MissedAlarmStore.getInstance().clearAll();
    }

    private void bindViews() {
        descView = findViewById(R.id.tv_desc);
        contentList = findViewById(R.id.rv_content);
        contentList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setBottomMargins(int top, int bottom) {
        // The layout params are changed in place on the bottom view, which must sit in a
        // CoordinatorLayout for the cast to hold.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) findViewById(R.id.layout_bottom).getLayoutParams();
        layoutParams.topMargin = top;
        layoutParams.bottomMargin = bottom;
    }

    private void initToolbar() {
        setTitle(R.string.miss_alarm_title);
        Toolbar toolbar = findViewById(R.id.toolbar);

        int statusBarHeight = SystemBarUtils.getStatusBarHeight();
        // The toolbar grows by the status bar height and takes that height as top padding, so its
        // contents sit below the status bar under the window flags applied in onCreate.
        toolbar.getLayoutParams().height += statusBarHeight;
        toolbar.setPadding(toolbar.getPaddingLeft(), statusBarHeight, toolbar.getPaddingRight(),
                toolbar.getPaddingBottom());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Views are bound before refreshContent because refreshContent uses the list and
        // description views.
        bindViews();
        refreshContent();
        String clickEntrance = getIntent().getStringExtra("click_entrance");

        if (null == clickEntrance) {
            clickEntrance = "";
        }

        EventTracker.getInstance(this).logPosition(
                "missed", clickEntrance);
        // A bottom margin equal to the navigation bar height keeps the bottom view above the
        // navigation bar.
        setBottomMargins(0, SystemBarUtils.getNavigationBarHeight(this));

    }
}
