package unnamed;

import android.content.Context;

import com.elmevik.alarmclock.framework.views.main.RootView;

/**
 * What the main screen's helpers (FragmentNavigator, ReceiverRegistry) need from the activity.
 */
public interface ContextHost {

    /** The ringtone picker is shown. */
    void onShown();

    /** The ringtone picker is hidden. */
    void onHidden();

    /** Open panels are closed before a navigation. */
    void onReset();

    RootView getRootView();

    /** A registered broadcast arrived. */
    void onBroadcast(String action);

    Context getActivityContext();
}
