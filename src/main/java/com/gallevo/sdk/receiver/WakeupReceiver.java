package com.gallevo.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.location.WakeupAlarmManager;
import com.gallevo.sdk.services.GallevoService;
import com.gallevo.sdk.utilities.SdkLogger;

public class WakeupReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    SdkLogger.debug("Receiver waking up Gallevo service");
    // Each broadcast starts GallevoService and then re-arms the wakeup alarm, so one wakeup leads
    // to the next.
    Intent i = new Intent(context, GallevoService.class);
    context.startService(i);
    WakeupAlarmManager.getInstance(context).setAlarm(context);
  }
}
