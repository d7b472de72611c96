/*
 * Keeps one wake-up alarm that broadcasts to WakeupReceiver after an interval chosen from trip
 * state: 5 minutes during a drive, 15 minutes otherwise, and no alarm when
 * TripManager.getInstance() returns null. The singleton listens for local kNotificationTripPoint
 * broadcasts, which TripManager sends at drive start, resume and end, and re-arms an existing
 * alarm so its interval follows the new state. setAlarm and cancelAlarm change alarmSet only while
 * holding mutex.
 */
package com.gallevo.sdk.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.gallevo.sdk.receiver.WakeupReceiver;
import com.gallevo.sdk.utilities.SdkLogger;

public final class WakeupAlarmManager {
  private final Object mutex = new Object();
  private static WakeupAlarmManager instance;
  private boolean alarmSet;

  /**
   * The instance is created lazily from the first context passed in; contexts from later calls are
   * not stored.
   */
  public static WakeupAlarmManager getInstance(Context context) {
    if (instance == null) {
      instance = new WakeupAlarmManager(context);
    }

    return instance;
  }

  private WakeupAlarmManager(final Context context) {
    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Trip updates never create an alarm; they only replace one that setAlarm already armed.
        if (!alarmSet) {
          log("Trip status updated. No alarm set.");
        } else {
          log("Trip status updated. Setting new alarm");
          setAlarm(context);
        }
      }
    };

    localBroadcastManager.registerReceiver(broadcastReceiver,
        new IntentFilter("kNotificationTripPoint"));
  }

  public void setAlarm(Context context) {
    long wakeupInterval = getWakeupInterval();
    // A value of -1 means no TripManager exists, so any existing alarm is cancelled instead of
    // set.
    if (wakeupInterval == -1) {
      log("Set WakeupAlarmManager called when SDK not setup.");
      cancelAlarm(context);
      return;
    }

    AlarmManager alarmManager = getAlarmManager(context);

    synchronized (mutex) {
      PendingIntent wakeupIntent = getWakeupIntent(context);
      // Cancelling the matching PendingIntent first leaves at most one pending alarm.
      // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device.
      alarmManager.cancel(wakeupIntent);

      long time = SystemClock.elapsedRealtime() + wakeupInterval;
      alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, wakeupIntent);

      this.alarmSet = true;
      log("Setting alarm for "+ wakeupInterval);
    }
  }

  public void cancelAlarm(Context context) {
    AlarmManager alarmManager = getAlarmManager(context);
    synchronized (mutex) {
      log("Stopping alarm");
      alarmManager.cancel(getWakeupIntent(context));
      this.alarmSet = false;
    }
  }

  private long getWakeupInterval() {
    // The interval lookup calls into TripManager, so a caller that already holds mutex gets the
    // 15-minute default without that call. setAlarm asks for the interval before taking mutex.
    if (Thread.holdsLock(mutex)) {
      log("WakeupAlarmManager.getWakeupInterval() called from synchronized " +
          "block. Potential deadlock averted.");
      return 15*60*1000;  // Default to setting alarm to 15 minutes
    }

    TripManager sdkManager = TripManager.getInstance();
    if (sdkManager == null) {
      // SDK is not set up. Don't set an alarm.
      return -1;
    } else if (sdkManager.getActiveDrive() != null) {
      // SDK is in middle of a trip. Setup Alarm to wake up in 5 min.
      return 5*60*1000;
    } else {
      // SDK is initialized and not on a trip. Setup alarm to wakeup in 15 min.
      return 15*60*1000;
    }
  }

  private static void log(String msg) {
    SdkLogger.debug(msg);
  }

  private static AlarmManager getAlarmManager(Context context) {
    return (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
  }

  private static PendingIntent getWakeupIntent(Context context) {
    Intent intent = new Intent(context, WakeupReceiver.class);
    // An explicit WakeupReceiver intent with request code 0 gives a matching PendingIntent each
    // time, so cancel removes the alarm set earlier.
    return PendingIntent.getBroadcast(context, 0, intent, 0);
  }
}
