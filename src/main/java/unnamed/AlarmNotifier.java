/*
 * Keeps one shared MediaPlayer that plays a single ringtone at a time on the alarm stream, with an
 * optional timeout that stops it on the main thread. play stops any current sound, then resets,
 * prepares and starts the player, stores the callback and posts the timeout. stop removes the
 * pending timeout, stops and resets the player and runs onStop on the stored callback. The playing
 * flag and the callback are shared state, guarded by the instance lock in play, stop and
 * isPlaying.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one ringtone at a time on the alarm stream. A timeout of 0 or less plays until stopped.
 */
public class AlarmNotifier {

    public interface AlarmPlayerCallback {
        void onStart();

        void onStop();
    }

    /**
     * Created lazily by getInstance, which is synchronized on the class.
     */
    private static AlarmNotifier instance;

    private final Context context;
    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AlarmPlayerCallback callback;
    private boolean playing;

    /**
     * Posted by play and removed by every stop, so a timeout left from an earlier sound cannot cut
     * a later one short.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    private AlarmNotifier(Context context) {
        // Keeps the application context, so the singleton never holds on to an activity or
        // service.
        this.context = context.getApplicationContext();
    }

    public static synchronized AlarmNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmNotifier(context);
        }
        return instance;
    }

    /**
     * Stops what plays now without running its callback (it spoke for the replaced sound), then
     * plays uri. Returns false when uri cannot be played.
     */
    public synchronized boolean play(Uri uri, int timeoutMs, boolean silent, boolean loop, AlarmPlayerCallback cb) {
        // Clearing the callback first means stop() does not send onStop to the sound being
        // replaced.
        callback = null;
        stop();
        // The old sound has already stopped, so a null uri acts as stop and returns false.
        if (uri == null) {
            return false;
        }
        try {
            player.reset();
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setDataSource(context, uri);
            player.setLooping(loop);
            float volume = silent ? 0f : 1f;
            player.setVolume(volume, volume);
            // Preparing runs synchronously; on any failure the player is reset, while playing
            // stays false and the callback stays null.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            player.reset();
            return false;
        }
        playing = true;
        callback = cb;
        if (cb != null) {
            cb.onStart();
        }
        // For example, 60000 posts stop one minute after the start; a value of 0 or less posts
        // nothing.
        if (timeoutMs > 0) {
            handler.postDelayed(timeoutTask, timeoutMs);
        }
        return true;
    }

    public synchronized void stop() {
        // The timeout is removed even when nothing plays.
        handler.removeCallbacks(timeoutTask);
        if (!playing) {
            return;
        }
        playing = false;
        try {
            player.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        player.reset();
        // The callback is read and cleared before onStop runs, so if onStop starts another sound,
        // the new callback is not cleared afterwards.
        AlarmPlayerCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onStop();
        }
    }

    public void cancel() {
        stop();
    }

    public void cancelNotification() {
        stop();
    }

    public void dismiss() {
        stop();
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /**
     * Gives direct access to the player without taking the instance lock.
     */
    public MediaPlayer getPlayer() {
        return player;
    }
}
