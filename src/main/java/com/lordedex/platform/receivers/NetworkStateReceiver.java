package com.lordedex.platform.receivers;

import de.greenrobot.event.EventBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordedex.platform.event.NetworkStateHolder;
import com.lordedex.platform.util.ConnectivityUtils;

/**
 * It is a broadcast receiver which detects if there is a change in network's state.
 * By registering and unregistering this receiver, we can detect when network is on or off
 * and alert user on no network till we get network connectivity back.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // Connectivity is queried at each broadcast rather than read from the intent, so repeated
    // broadcasts all yield the current state.
    boolean isNetworkAvailable = ConnectivityUtils.isNetworkAvailable(context);
    // Network state is wrapped in NetworkStateHolder; GPS state uses GpsStateHolder, so the two are told
    // apart by type.
    EventBus.getDefault().post(new NetworkStateHolder(isNetworkAvailable));
  }
}
