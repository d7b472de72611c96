/*
 * Samples the battery level periodically and stores each usable reading. startUpdates schedules a
 * task on the shared executor. The task reads the sticky ACTION_BATTERY_CHANGED intent, extracts
 * the level with BatteryUtils and saves a timestamped Battery record through DataPointDatabase.
 * stopUpdates cancels that task, so it expects startUpdates to have stored a future first.
 */
package com.gallevo.sdk.location;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gallevo.sdk.data.Battery;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.utilities.BatteryUtils;
import com.gallevo.sdk.utilities.SdkLogger;

import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * BatteryMonitor is responsible for polling the battery state
 * of the phone.
 */
public final class BatteryMonitor {

  private Context                    context;
  private DataPointDatabase          store;
  private ScheduledExecutorService   executorService;
  /**
   * The future of the running poll. startUpdates sets it and stopUpdates clears it after
   * cancelling.
   */
  private ScheduledFuture<?>         batteryUpdateTask;

  public BatteryMonitor(Context context,
                        DataPointDatabase store,
                        ScheduledExecutorService executorService) {
    this.context = context;
    this.store = store;
    this.executorService = executorService;
  }

  public final void startUpdates(int intervalSec) {
    // An initial delay of 0 gives a reading at once. Each later reading starts intervalSec seconds
    // after the previous one finished.
    batteryUpdateTask = executorService.scheduleWithFixedDelay(new Runnable() {
      @Override
      public final void run() {
        // Reads the sticky battery intent without registering a receiver.
        Intent batteryChangedIntent = context.registerReceiver(null,
            new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Only an intent carrying the battery-changed action is read.
        if (Intent.ACTION_BATTERY_CHANGED.equals(batteryChangedIntent.getAction())) {
          int batteryLevel = BatteryUtils.getBatteryLevel(batteryChangedIntent);
          // A result of -1 from BatteryUtils marks an intent without usable level data, so nothing
          // is saved for this poll.
          if (-1 == batteryLevel) {
            SdkLogger.debug("No valid data in battery changed intent");
          } else {
            Battery battery = new Battery();
            battery.timestamp = new Date().getTime();
            battery.batteryLevel = BatteryUtils.getBatteryLevel(batteryChangedIntent);
            store.saveBattery(battery);
          }
        }
      }
    }, 0L, intervalSec, TimeUnit.SECONDS);
    SdkLogger.debug("Started battery updates");
  }

  /**
   * Stop polling for battery updates.
   */
  public final void stopUpdates() {
    if (!batteryUpdateTask.isDone()) {
      // cancel(false) lets a poll already in progress finish rather than interrupting it.
      batteryUpdateTask.cancel(false);
      batteryUpdateTask = null;
      SdkLogger.debug("Stopped battery updates");
    }
  }
}
