/*
 * Hosts the bedside settings page, passing setup, focus changes, resume, pause and permission
 * results to a BedsideSettingsPresenter created in onCreate.
 */
package com.elmevik.alarmclock.module.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elmevik.alarmclock.R;

import unnamed.BedsideSettingsPresenter;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Stays null until onCreate, so the later callbacks rely on onCreate having run first.
     */
    BedsideSettingsPresenter presenter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_main);
        presenter = new BedsideSettingsPresenter(this);
        presenter.init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        presenter.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume picks up settings changed while the page was away.
        presenter.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set right after super.finish, so every way of closing the page
        // uses the same fade and slide.
        overridePendingTransition(R.anim.fade_in, R.anim.right_drag_out_animte);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
