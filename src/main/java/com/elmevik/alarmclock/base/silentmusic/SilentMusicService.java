/*
 * Keeps a silent raw audio clip playing at zero volume. Each start command schedules a loop that
 * plays the clip every playIntervalSeconds. A receiver for close-system-dialogs broadcasts
 * switches to continuous looping when the reason is recentapps, and back to the timed loop
 * otherwise. The MediaPlayer, handler and loop runnable are shared by the loop, the receiver and
 * onDestroy. On destroy it stops playback, removes the pending loop, unregisters the receiver and
 * asks ServiceStarter to start it again. START_STICKY lets the system recreate it after a kill.
 */
package com.elmevik.alarmclock.base.silentmusic;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.elmevik.alarmclock.R;

import unnamed.LogUtils;
import unnamed.ServiceStarter;

public class SilentMusicService extends Service {
  private final int requestCode = 414;
  private MediaPlayer mediaPlayer;
  private ClickRecentBroadcastReceiver recentAppsReceiver;
  /**
   * Seconds between plays; scheduleLoop multiplies by 1000, so the default 60 posts the next play
   * 60000 ms later.
   */
  private long playIntervalSeconds = 60;

  @Override
  public void onCreate() {
    super.onCreate();
    LogUtils.debug("SilentMusicService", "音乐播放间隔时间：" + playIntervalSeconds);
    initMediaPlayer();
    registerRecentAppsReceiver();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    scheduleLoop();
    return START_STICKY;
  }

  

  @Override
  public void onDestroy() {
    super.onDestroy();
    stopMusic();
    handler.removeCallbacks(loopRunnable);
    unregisterRecentAppsReceiver();
    ServiceStarter.start(this,new Intent(getApplicationContext(),SilentMusicService.class));
  }

  private void initMediaPlayer() {
    mediaPlayer = null;
    // MediaPlayer.create returns null when the resource can't be prepared, which is why every
    // later use checks for null.
    mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.silent);
    if (mediaPlayer != null) {
      // Non-looping by default; only the receiver's recentapps branch turns looping on.
      mediaPlayer.setLooping(false);
      mediaPlayer.setVolume(0, 0);
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          LogUtils.warn("SilentMusicService", "音乐播放完成-->");
        }
      });
    }
  }

  /**
   * Does nothing while no player exists, and the next initMediaPlayer resets looping to false.
   */
  public void setLooping(boolean looping) {
    if (mediaPlayer != null) {
      mediaPlayer.setLooping(looping);
    }
  }

  /**
   * Created on the main thread where the service is constructed, so loopRunnable runs there
   * alongside the receiver callbacks.
   */
  private Handler handler = new Handler();
  private Runnable loopRunnable = new Runnable() {
    @Override
    public void run() {
      playMusic();
      // Reschedules itself after each play, forming a chain that runs until onDestroy removes it.
      scheduleLoop();
    }
  };

  public void scheduleLoop() {
    // Removing first leaves at most one pending run, so repeated start commands or receiver calls
    // restart the countdown instead of stacking loops.
    handler.removeCallbacks(loopRunnable);
    handler.postDelayed(loopRunnable, playIntervalSeconds * 1000);
  }

  

  public void playMusic() {
    if (mediaPlayer == null) {
      // Recreates a player released by stopMusic before trying to play.
      initMediaPlayer();
    }
    try {
      if (mediaPlayer != null) {
        // A clip that is already playing, for example in looping mode, is left alone rather than
        // restarted.
        if (mediaPlayer.isPlaying()) {
          LogUtils.warn("SilentMusicService", "音乐正在播放");
        } else {
          mediaPlayer.start();
          LogUtils.debug("SilentMusicService", "开始播放音乐");
        }
      }
    } catch (IllegalStateException ex) {
      initMediaPlayer();
    }
  }

  public void stopMusic() {
    if (mediaPlayer != null) {
      LogUtils.debug("SilentMusicService", "停止播放音乐");
      try {
        mediaPlayer.stop();
        mediaPlayer.release();
        // Nulling the field makes the next playMusic build a new player.
        mediaPlayer = null;
      } catch (IllegalStateException ex) {
        // If stop or release throws, a fresh player is created in place of the old one.
        initMediaPlayer();
      }
    }
  }

  public class ClickRecentBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String reason;
      //判断广播是否为关闭系统对话框
      if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
        reason = intent.getStringExtra("reason");
        LogUtils.debug("SilentMusicService", "ACTION_CLOSE_SYSTEM_DIALOGS----> reason:" + reason);
        // A null reason or any reason other than recentapps turns looping off and restarts the
        // full timed countdown.
        if (reason != null && reason.equals("recentapps")) {
          LogUtils.warn("SilentMusicService", "点击最近应用任务栏，开始循环播放音乐");
          setLooping(true);
          playMusic();
        } else {
          LogUtils.warn("SilentMusicService", "关闭应用任务栏，取消循环播放音乐");
          setLooping(false);
          scheduleLoop();
        }
      }
    }
  }

  private void registerRecentAppsReceiver() {
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    recentAppsReceiver = new ClickRecentBroadcastReceiver();
    registerReceiver(recentAppsReceiver, intentFilter);
  }

  private void unregisterRecentAppsReceiver() {
    // The null check lets unregistering run safely in onDestroy even if registration never
    // happened.
    if (recentAppsReceiver != null) {
      unregisterReceiver(recentAppsReceiver);
    }
  }
}
