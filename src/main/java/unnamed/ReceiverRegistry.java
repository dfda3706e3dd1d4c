/*
 * Owns three broadcast receivers for a ContextHost and forwards the action of every intent they
 * receive to host.onBroadcast. The background and screen receivers are registered on the host's
 * activity context as soon as the registry is built, while the timer-hint receiver waits for
 * startTimerHint. The stop methods unregister through the same context, so the host must return
 * the same context throughout.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ReceiverRegistry {
    private ContextHost host;
    private BroadcastReceiver backgroundReceiver;
    private BroadcastReceiver timerHintReceiver;
    private BroadcastReceiver screenReceiver;


    public ReceiverRegistry(ContextHost host) {
        this.host = host;
        // Receivers are created first so the fields are set when they are passed to
        // registerReceiver.
        createReceivers();
        registerBackground();
        registerScreen();
    }

    public void startTimerHint() {
        registerTimerHint();
    }


    public void stopTimerHint() {
        unregister(timerHintReceiver);
    }

    public void unregisterBackgroundAndScreen() {
        unregister(backgroundReceiver);
        unregister(screenReceiver);
    }


    private void createReceivers() {
        backgroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                host.onBroadcast(intent.getAction());
            }
        };

        timerHintReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                host.onBroadcast(intent.getAction());
            }
        };

        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                host.onBroadcast(intent.getAction());
            }
        };

    }


    private void registerBackground() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_change_background");
        host.getActivityContext().registerReceiver(backgroundReceiver, intentFilter);
    }

    private void registerScreen() {
        IntentFilter intentFilter = new IntentFilter();
        // Screen on and off broadcasts reach only receivers registered at runtime like this one,
        // not receivers declared in the manifest.
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        host.getActivityContext().registerReceiver(screenReceiver, intentFilter);
    }

    private void registerTimerHint() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_timer_hint");
        host.getActivityContext().registerReceiver(timerHintReceiver, intentFilter);

    }

    /**
     * unregisterReceiver throws for a receiver that is not registered; the exception is swallowed
     * so that stop calls may repeat or come before any start.
     */
    private void unregister(BroadcastReceiver receiver) {
        try {
            host.getActivityContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            // receiver was not registered
        }
    }


}
