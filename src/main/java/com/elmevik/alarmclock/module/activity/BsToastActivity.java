/*
 * Shows a full-screen prompt over the lock screen, with a cancel and an OK button. It logs a
 * tracking event when shown and another for each choice. OK opens ScreenSaveActivity and closes
 * the prompt, while cancel or back only close it.
 */
package com.elmevik.alarmclock.module.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elmevik.alarmclock.R;

import unnamed.EventTracker;

public class BsToastActivity extends Activity implements View.OnClickListener {
    private TextView cancelButton;
    private TextView okButton;

    public static void start(Context context) {
        EventTracker.getInstance(context).logPosition("dialog_show", "1");
        Intent intent = new Intent(context, BsToastActivity.class);
        // NEW_TASK lets start() be called from a non-activity context such as a service or the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keyguard flags are added before the content is set, so the window is already allowed
        // to show over the lock screen when it is first drawn.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_bedside_recommend, null);
        setContentView(view);
        // These flags hide the status and navigation bars and keep the layout from resizing as
        // they come and go; with sticky immersive mode, a swipe shows the bars only briefly.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        view.setSystemUiVisibility(uiFlags);
        initViews();
    }

    private void initViews() {
        cancelButton = findViewById(R.id.btn_cancel);
        okButton = findViewById(R.id.btn_ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                EventTracker.getInstance(getApplicationContext()).logPosition("dialog_cancel", "1");
                finish();
                break;
            case R.id.btn_ok:
                EventTracker.getInstance(getApplicationContext()).logPosition("dialog_ok", "1");
                // The screen saver is started before finish(), so it takes over from this prompt
                // instead of the caller's screen showing in between.
                startActivity(new Intent(this, ScreenSaveActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is logged the same way as the cancel button, so both count as one kind of
        // dismissal.
        super.onBackPressed();
        EventTracker.getInstance(getApplicationContext()).logPosition("dialog_cancel", "1");
    }
}
