/*
 * Shared base for the detectors that EventDetectionManager drives. Each detector receives GPS and
 * motion points through onGps and onMotion in time order, and is told to finish through
 * stopDetection. When a subclass finds an event it saves it through persistEvent and announces it
 * through broadcastEvent, which tags the local broadcast with the trip start given at
 * construction.
 */
package com.gallevo.sdk.accident;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.database.DataPointDatabase;

/**
 * Base class for event detectors.
 */
public abstract class EventDetectorBase {

  /**
   * Protected so that subclasses can save data of their own besides events.
   */
  protected DataPointDatabase database;
  private LocalBroadcastManager broadcastManager;
  /**
   * Final, so a detector stays tied to the one trip it was created for.
   */
  public final long tripStartTimestamp;

  /**
   * Event Detector Base Constructor.
   * @param database Database instance to persist data points.
   * @param broadcastManager  Local broadcast manager.
   * @param tripStartTimestamp Trip start timestamp sent along with broadcast events.
   */
  public EventDetectorBase(
      DataPointDatabase database,
      LocalBroadcastManager broadcastManager,
      long tripStartTimestamp) {
    this.database = database;
    this.broadcastManager = broadcastManager;
    this.tripStartTimestamp = tripStartTimestamp;
  }

  /**
   * Persist the event to local database.
   * @param event Event to be persisted in local database.
   */
  protected final void persistEvent(Event event) {
    // Every saved event is followed by a flush request, so callers never flush themselves.
    this.database.saveEvent(event);
    this.database.flushIfNeeded(true);
  }

  /**
   * Broadcasts event to all listeners interested in it.
   * @param event Accident event.
   * @param extraInfoBundle Extra payload if any associated with the event.
   */
  protected final void broadcastEvent(Event event, Parcelable extraInfoBundle) {
    // The broadcast action is chosen by event type, so receivers register per type.
    String action = EventDetectionManager.getBroadcastAction(event.eventType);

    // The extra keys are literal strings, and receivers must use the same strings to read the
    // event, the trip start and the extra bundle.
    Bundle extras = new Bundle();
    extras.putParcelable(
        "kNotificationEvent", event);
    // The trip start lets receivers tie the event to its trip.
    extras.putLong("EventTripStartTimestamp", tripStartTimestamp);
    // The extra bundle may be null; Bundle accepts a null Parcelable.
    extras.putParcelable("kEventNotificationInfoBundle",
        extraInfoBundle);

    // The action alone routes the intent; all of the event's data travels in the extras.
    Intent intent = new Intent(action).putExtras(extras);
    // LocalBroadcastManager delivers only to receivers inside this app's process.
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Stops detection.
   * @param systemTimestamp Time at which detection needs to be stopped.
   */
  public abstract void stopDetection(long systemTimestamp);

  /**
   * Receives motion data.
   * @param motion Motion point received.
   */
  public abstract void onMotion(Motion motion);

  /**
   * Receives gps data.
   * @param gpsPoint Gps point received.
   */
  public abstract void onGps(GPS gpsPoint);

}
