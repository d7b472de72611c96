/*
 * Dispatches broadcast intents to a TripManager according to their action. New GPS and motion
 * points are read from the "kKeyNewPoint" parcelable and forwarded only when present. Accident
 * broadcasts are matched by the action EventDetectionManager builds for ZDREventType.Accident, and
 * they are forwarded only when both the event and the trip start timestamp are present.
 */
package com.gallevo.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.accident.EventDetectionManager;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.thrift.ZDREventType;

final class NotificationReceiver extends BroadcastReceiver {

  private TripManager listener;

  public NotificationReceiver(TripManager listener) {
    super();
    this.listener = listener;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action.equals("kNotificationNewGPSPoint")) {
      GPS gpsPoint =
          intent.getParcelableExtra("kKeyNewPoint");
      if (gpsPoint != null) {
        listener.onGpsPoint(gpsPoint);
      }
    } else if (action.equals("kNotificationNewMotionPoint")) {
      Motion motionPoint =
          intent.getParcelableExtra("kKeyNewPoint");
      if (motionPoint != null) {
        listener.onMotionPoint(motionPoint);
      }
    } else if (action.equals(
        EventDetectionManager.getBroadcastAction(ZDREventType.Accident))) {
      Event event = intent
          .getParcelableExtra("kNotificationEvent");
      // -1 is the default when the extra is absent. It is treated as missing, so such accident
      // broadcasts are dropped.
      long tripStartTimestamp =
          intent.getLongExtra("EventTripStartTimestamp", -1L);
      if (event != null && tripStartTimestamp != -1L) {
        listener.onAccidentDetected(event, tripStartTimestamp);
      }
    }
  }
}
