/*
 * Starts SilentMusicService under Robolectric and checks that its media player is playing after
 * one simulated minute. It then checks that onDestroy asks for the service to be started again.
 */
package com.elmevik.alarmclock.base.silentmusic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.elmevik.alarmclock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SilentMusicServiceTest {

    @Test
    public void startedServicePlaysTheSilentClipEveryMinuteAndRestartsWhenDestroyed() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // ShadowMediaPlayer needs info for each data source it plays. The android.resource URI of
        // R.raw.silent is registered with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + R.raw.silent),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        SilentMusicService service = Robolectric.buildService(SilentMusicService.class).create().startCommand(0, 1).get();
        // Reads the private field named mediaPlayer by reflection, so renaming that field breaks
        // this check.
        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        assertNotNull(player);

        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertTrue(player.isPlaying());

        // Clears earlier start records, so the next started service can only come from onDestroy.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        service.onDestroy();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(restart.getComponent().getClassName().endsWith("SilentMusicService"));
    }
}
