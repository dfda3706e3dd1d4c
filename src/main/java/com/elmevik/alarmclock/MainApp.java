/*
 * Keeps the running Application object in a static field so static getters can hand out the
 * application context anywhere in the process. On creation it first loads the AsyncTask class,
 * then, in the main process only, starts the alarm managers, repository, analytics and the main
 * service and posts a day-change check. In every process it also posts a start of the silent-music
 * service three seconds later. The static getters rely on the constructor having run; called
 * before that, instance is null and they throw a NullPointerException.
 */
package com.elmevik.alarmclock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.elmevik.alarmclock.base.silentmusic.SilentMusicService;
import com.elmevik.alarmclock.framework.service.MainService;

import java.util.Calendar;

import unnamed.ActivityTracker;
import unnamed.AlarmScheduler;
import unnamed.AlarmRepository;
import unnamed.AlarmServiceManager;
import unnamed.AnalyticsAgent;
import unnamed.AppHelper;
import unnamed.AppInitializer;
import unnamed.BatteryMonitor;
import unnamed.DayChecker;
import unnamed.PreferencesCache;
import unnamed.ScreenUtils;
import unnamed.ServiceStarter;

public class MainApp extends Application {
  public MainApp() {
    // Set in the constructor, before attachBaseContext and onCreate, so getInstance works early,
    // but getApplicationContext is only usable once the base context is attached.
    instance = this;
  }

  private static MainApp instance;
  
  public static Context getAppContext(){
    return instance.getApplicationContext();
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // MultiDex.install runs before onCreate so that classes in the secondary dex files are
    // loadable when initialization starts.
    MultiDex.install(this);
  }

  @Override
  public void onCreate() {
    // Runs before super.onCreate so that AsyncTask's static initialization happens on the main
    // thread first.
    preloadAsyncTask();
    super.onCreate();
    initComponents();
    scheduleSilentMusic();
  }

  public static MainApp getInstance() {
    return instance;
  }

  public static Context getContext() {
    return instance.getApplicationContext();
  }

  private void initComponents() {
    // Everything below is skipped outside the main process. The silent-music start in onCreate
    // still runs either way.
    if (!ActivityTracker.isMainProcess()) {
      return;
    }
    
    AlarmServiceManager.getInstance(getInstance()).start();
    AlarmRepository.getInstance().refreshAlarms(getContext());
    ScreenUtils.init(this);
    initCrashAndStats();
    BatteryMonitor.getInstance().refreshStatus();
    AlarmScheduler.getInstance(this).scheduleDefault();
    AppInitializer.init(this);
    startMainService();
    // Three seconds after start-up, if DayChecker reports a new day, the hour is put in 24-hour
    // form (3 PM gives HOUR 3 plus 12, so 15), and the upda_time flag is set to false if it still
    // reads true.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (DayChecker.isDayChanged(getApplicationContext())){
          Calendar now = Calendar.getInstance();
          int amPm = now.get(Calendar.AM_PM);
          String hour ;
          if (amPm == Calendar.AM) hour = String.valueOf(now.get(Calendar.HOUR));
          else hour = String.valueOf(now.get(Calendar.HOUR) + 12);
          if (PreferencesCache.getSystemPreferences(getApplicationContext()).getBoolean("upda_time",true)){
            PreferencesCache.getSystemPreferences(getApplicationContext()).setBoolean("upda_time",false);
          }
        }
      }
    }, 3000);
  }

  private void startMainService() {
    ServiceStarter.start(this,new Intent(this,MainService.class));
  }

  private void scheduleSilentMusic() {
    // The Handler is created on the thread running onCreate, the main thread, so the service start
    // is posted there after 3000 ms.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        startSilentMusicService();
      }
    }, 3000);
  }

  private void startSilentMusicService() {
    ServiceStarter.start(this,new Intent(this,SilentMusicService.class));
  }

  private void initCrashAndStats() {
    AppHelper.initialize(this);
    AnalyticsAgent.getInstance().init(this, 0, 0x200000, "");
  }

  private void preloadAsyncTask() {
    try {
      // A failure to load the class is only printed, so start-up continues.
      Class.forName ("android.os.AsyncTask");
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
  }
}
