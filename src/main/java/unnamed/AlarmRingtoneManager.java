package unnamed;

import android.content.Context;
import android.media.Ringtone;

/**
 * Holds the system ringtone that is sounding apart from the alarm player, so the ring screen and
 * the notification can silence it.
 */
public class AlarmRingtoneManager {

    private static AlarmRingtoneManager instance;

    private Ringtone ringtone;

    private AlarmRingtoneManager() {
    }

    public static synchronized AlarmRingtoneManager getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmRingtoneManager();
        }
        return instance;
    }

    public synchronized void stop() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        ringtone = null;
    }

    public void stopRingtone() {
        stop();
    }
}
