package unnamed;

import android.util.Log;

/**
 * Stand-in for the analytics SDK's agent: it logs its set-up and sends nothing.
 */
public class AnalyticsAgent {
    private static final AnalyticsAgent INSTANCE = new AnalyticsAgent();

    public static AnalyticsAgent getInstance() {
        return INSTANCE;
    }

    public void init(android.content.Context context, int channel, int flags, String key) {
        Log.d("AnalyticsAgent", "init channel=" + channel + " flags=" + flags);
    }
}
