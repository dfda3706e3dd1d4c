/*
 * Hosts the bedside screen-saver page, passing each lifecycle event, new intent, back press and
 * permission result to one BedsideController. The controller is created and started in onCreate
 * after the layout is set, and every later callback assumes it exists.
 */
package com.elmevik.alarmclock.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Window;

import com.elmevik.alarmclock.R;

import unnamed.BedsideController;

public class ScreenSaveActivity extends Activity implements
        ActivityCompat.OnRequestPermissionsResultCallback {
    private BedsideController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is added, so it comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bedside_layout);
        controller = new BedsideController(this);
        controller.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        controller.handleIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change keeps this instance, so the layout is inflated again and the
        // controller is told to work with the new views.
        this.setContentView(R.layout.activity_bedside_layout);
        controller.onConfigChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        controller.onStartPage();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        controller.onRestartPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResumePage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.onPausePage();

    }

    @Override
    protected void onStop() {
        super.onStop();
        controller.onStopPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.onDestroyPage();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the controller alone decides whether back closes
        // the page.
        controller.onBack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The controller gets the same request code, permissions and results that the framework
        // delivered.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        controller.handlePermissionResult(requestCode, permissions, grantResults);
    }
}
