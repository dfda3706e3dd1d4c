/*
 * Schedules one-shot broadcast alarms through the system AlarmManager, keyed by an int request
 * code. A lazily created singleton holds the context and the AlarmManager. scheduleRequest,
 * scheduleDefault and reschedule all pass into scheduleAlarm, which turns a relative delay into an
 * absolute trigger time for the chosen clock.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class AlarmScheduler {
	//闹钟服务
   private static volatile AlarmScheduler instance;
   
   private Context context;
   private AlarmManager alarmManager;

   private AlarmScheduler(Context context) {
      this.context = context;
      this.alarmManager = (AlarmManager) this.context
            .getSystemService(Context.ALARM_SERVICE);
   }

   /**
    * 获取闹钟服务
    */
   public static AlarmScheduler getInstance(Context context) {
      // Double-checked locking on the volatile field; once the instance exists, the context passed
      // on later calls is ignored.
      if (instance == null) {
          synchronized(AlarmScheduler.class) {
             if(instance==null) {
                instance = new AlarmScheduler(context);
             }
          }
      }

      return instance;
   }

   /**
    * 以RTC_WAKEUP方式调用scheduleAlarm
    */
   public void scheduleRequest(int requestCode, long time) {
      scheduleAlarm(AlarmManager.RTC_WAKEUP, requestCode, time);
   }

   /**
    * time is a delay in milliseconds from now, not an absolute time, and negative delays are
    * dropped. Reusing a request code updates the same PendingIntent, so a newer alarm replaces the
    * older one.
    */
   public synchronized void scheduleAlarm(int type, int requestCode, long time) {
      if (time < 0) {
         return;
      }
      try {
         Intent intent = new Intent("com.alarmclock.sleeptrack.free.assist");
         intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
         intent.putExtra("requestId", requestCode);

         PendingIntent sender = PendingIntent.getBroadcast(context,
           requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

         long scheduleTime;

         // RTC types add the delay to wall-clock time, while ELAPSED types add it to time since
         // boot.
         if((type != AlarmManager.ELAPSED_REALTIME) && (type != AlarmManager.ELAPSED_REALTIME_WAKEUP)) {
            scheduleTime = time + System.currentTimeMillis();
         }
         else {
            scheduleTime = time + SystemClock.elapsedRealtime();
         }
         // From KitKat on, set may be deferred by the system, so setExact is used to keep the
         // trigger time.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(type, scheduleTime, sender);
         } 
         else {
            alarmManager.set(type, scheduleTime, sender);
         }
      } 
      catch (Exception e) {
         // Failures are only logged, and the caller gets no signal.
         e.printStackTrace();
      }
   }
   
   public void scheduleDefault() {
      // A zero delay makes the alarm fire right away.
      scheduleRequest(999, 0);
   }

   public void reschedule(int scheduledAlarm) {
      switch (scheduledAlarm) {
      case 999: {
         // 8 * 3600 * 1000 = 28,800,000 ms, eight hours ahead; any code other than 999 and 2
         // schedules nothing.
         scheduleRequest(999, 8 * 3600 * 1000);
         break;
      }
      case 2: {
         scheduleRequest(2, 8 * 3600 * 1000);
         break;
      }
      case -1: {
         break;
      }
      }
   }
}
