/*
 * Keeps one process-wide record, shared by every subclass through a static ActivityState, of
 * whether the app is in the foreground, whether the screen is on, and whether the latest lifecycle
 * event was a pause. Each instance takes a receiver id from MessageManager in onCreate and is
 * registered for messages from onStart until onStop. onResume clears the paused flag and sets
 * active, and onPause sets paused. onStop clears active only while paused is still set. The
 * default onMessage consumes nothing.
 */
package com.elmevik.alarmclock.module.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import unnamed.MessageManager;

public class BaseActivity extends AppCompatActivity implements MessageManager.MessageReceiver {

    /**
     * Static, so every instance and MainActivity's screen broadcast handling read and write the
     * same flags; screenOn starts true, while active and paused start false.
     */
    protected static ActivityState state = new ActivityState();

    public static class ActivityState {
        public boolean active = false;
        public boolean screenOn = true;
        public boolean paused = false;
    }

    public static void setActive(boolean active) {
        state.active = active;
    }

    public static void setScreenOn(boolean on) {
        state.screenOn = on;
    }

    protected long messageId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is taken before onStart registers this receiver, so getReceiverId already has a
        // value when MessageManager first sees it.
        messageId = MessageManager.getInstance().nextId();
    }

    @Override
    public void onStart() {
        super.onStart();
        MessageManager.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        markResumed();
        BaseActivity.setActive(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        markPaused();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A stop that comes after another BaseActivity's resume leaves the app active.
        if (BaseActivity.isPaused()) {
            BaseActivity.setActive(false);
        }
        MessageManager.getInstance().unregister(this);
    }

    public static void markPaused() {
        state.paused = true;
    }

    public static void markResumed() {
        state.paused = false;
    }

    public static boolean isScreenOn() {
        return state.screenOn;
    }

    public static boolean isPaused() {
        return state.paused;
    }

    @Override
    public long getReceiverId() {
        return messageId;
    }

    @Override
    public long getGroup() {
        // Every subclass reports the same group unless it overrides this.
        return 2000L;
    }

    @Override
    public boolean onMessage(Object sender, int messageCode, int action, Object... params) {
        return false;
    }

}
