package com.lordedex.platform.receivers;

import de.greenrobot.event.EventBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordedex.platform.event.GpsStateHolder;
import com.lordedex.platform.util.ConnectivityUtils;

/**
 * It is a broadcast receiver which detects if there is a change in gps's state.
 * By registering and unregistering this receiver, we can detect when gps is off by the user
 * and alert user to turn it on to proceed with location related requests.
 */

public class GpsStateReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // The GPS state is read from the system at each broadcast rather than from the intent, so any
    // broadcast this receiver gets yields the current setting.
    boolean isGpsAvailable = ConnectivityUtils.isGpsEnabled(context);
    // GPS state is wrapped in GpsStateHolder; network state uses NetworkStateHolder, so the two are told
    // apart by type.
    EventBus.getDefault().post(new GpsStateHolder(isGpsAvailable));
  }
}
