package unnamed;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's event: send() logs the event and its parameters and sends
 * nothing.
 */
public class AnalyticsEvent {
    private final String name;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public AnalyticsEvent(String name) {
        this.name = name;
    }

    public AnalyticsEvent addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void send() {
        Log.d("AnalyticsEvent", name + " " + params);
    }
}
