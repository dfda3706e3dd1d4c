/*
 * Starts a service named by a ComponentName extra and then closes at once. The name is read in
 * onCreate and again on each new intent, and onResume starts the service if a name was found.
 */
package com.elmevik.alarmclock.module.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import unnamed.ServiceStarter;
import unnamed.LogUtils;

public class TempActivity extends Activity {
    private ComponentName componentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readComponent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (LogUtils.isDebugEnabled()) {
            LogUtils.debugJoined("Varek", "vkkk", "varekto");
        }
        readComponent(intent);
    }

    private void readComponent(Intent intent) {
        if (null == intent) {
            return;
        }
        // A missing extra sets the field to null, so a later intent without it clears the earlier
        // name.
        componentName = intent.getParcelableExtra("SERVICE_COMPONENT_NAME");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no component name nothing is started, but the activity still finishes.
        if (componentName != null) {
            Intent intent = new Intent();
            intent.setComponent(componentName);
            ServiceStarter.start(TempActivity.this, intent);
        }
        // finish() runs on every resume, so the activity never stays visible.
        finish();
    }
}
