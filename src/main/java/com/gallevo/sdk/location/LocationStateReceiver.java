/*
 * Turns SDK-internal trip, GPS, accident and permission broadcasts, plus system Wi-Fi,
 * airplane-mode and location-setting broadcasts, into explicit intents sent to a host service
 * named by class, each carrying its payload under the "data" extra. register must run before
 * anything arrives, and unregister undoes both of its registrations. Trip broadcasts drive a small
 * state machine held in driveState: a trip start moves IDLE to AWAITING_LOCATION, the first GPS
 * point after that fills in the start location and sends the drive start, and a trip end sends the
 * end and returns to IDLE. Location-setting changes are deduplicated here and then checked on a
 * background task that reports the full settings result.
 */
package com.gallevo.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.DriveInfo;
import com.gallevo.sdk.DriveResumeInfo;
import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.GallevoLocationSettingsResult;
import com.gallevo.sdk.accident.EventDetectionManager;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.utilities.DriveIntents;
import com.gallevo.sdk.utilities.Environment;
import com.gallevo.sdk.utilities.ResultChecker;
import com.gallevo.sdk.utilities.SdkLogger;
import com.gallevo.sdk.utilities.TripUtils;
import com.gallevo.sdk.utilities.GallevoHelper;

import java.util.LinkedHashSet;
import java.util.Set;

public final class LocationStateReceiver extends BroadcastReceiver {
    private Context context;
    private String serviceClassName;
    /**
     * Null until the first permission broadcast is handled, so the first one is always forwarded;
     * later ones are forwarded only when the value flips.
     */
    private Boolean lastPermissionState = null;
    /**
     * Seeded from WifiManager in register so the first WIFI_STATE_CHANGED broadcast is compared
     * against the real current state instead of the UNKNOWN default.
     */
    private int wifiState = WifiManager.WIFI_STATE_UNKNOWN;
    /**
     * Seeded in register from getLocationMode and used to drop MODE_CHANGED broadcasts that leave
     * the mode unchanged.
     */
    private int locationMode = Settings.Secure.LOCATION_MODE_OFF; // SDK 19 only
    private int driveState = DriveState.IDLE;
    /**
     * Built on TripStart while IDLE and completed with a start location by the first GPS point; it
     * is read only in AWAITING_LOCATION, which is set together with it.
     */
    private DriveStartInfo driveStartInfo;
    /**
     * Guards register and unregister so repeated calls neither register twice nor unregister a
     * receiver that isn't registered.
     */
    private boolean receiversRegistered = false;

    public LocationStateReceiver(Context context, String serviceClassName) {
        this.context = context;
        this.serviceClassName = serviceClassName;
    }

    public void register(Context context) {
        if (receiversRegistered) {
            return;
        }

        // Current Wi-Fi state and location mode are captured before registering so the
        // deduplication in onReceive starts from real values.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiState = wifiManager.getWifiState();
        locationMode = getLocationMode();
        SdkLogger.debug("Location mode state init to %d", locationMode);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter localFilter = new IntentFilter();

        // SDK-internal broadcasts arrive through LocalBroadcastManager, so they are registered
        // separately from the system broadcasts below.
        localFilter.addAction("kNotificationTripPoint");
        localFilter.addAction("kNotificationNewGPSPoint");
        localFilter.addAction(EventDetectionManager.getBroadcastAction(ZDREventType.Accident));
        localFilter.addAction("kLocationPermissionChanged");
        localFilter.addAction("kLocationSettingsChanged");
        localBroadcastManager.registerReceiver(this, localFilter);

        IntentFilter globalFilter = new IntentFilter();

        // From KitKat the location mode has its own broadcast; older releases only report provider
        // changes, which always trigger a settings check because there is no mode to compare.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            globalFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
        } else {
            globalFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        globalFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        globalFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        // System broadcasts need the context registration; unregister must undo both this one and
        // the local one.
        context.registerReceiver(this, globalFilter);
        receiversRegistered = true;
    }

    public void unregister(Context context) {
        if (!receiversRegistered) {
            return;
        }

        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        context.unregisterReceiver(this);
        receiversRegistered = false;
    }

    /**
     * Synchronized so the state-machine fields and serviceClassName don't change under a running
     * handler; setServiceClassName takes the same lock.
     */
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (action.equals("kNotificationNewGPSPoint")) {
            final GPS gps =
                    intent.getParcelableExtra("kKeyNewPoint");
            if (gps == null) {
                return;
            }
            // GPS points matter only while a trip start waits for its first position; in IDLE or
            // IN_TRIP they are ignored.
            switch (driveState) {
                case DriveState.AWAITING_LOCATION:
                    // Example: a TripStart with timestamp 1500 gives driveId "1500" and state
                    // AWAITING_LOCATION; the next point becomes startLocation and the drive start
                    // is sent once, since the state is now IN_TRIP.
                    driveStartInfo.startLocation =
                            new LocationPoint(gps.latitude, gps.longitude);
                    driveState = DriveState.IN_TRIP;
                    if (serviceClassName != null) {
                        sendToService(
                                DriveIntents.createDriveStartIntent(driveStartInfo)
                        );
                    }
                    break;
            }
        } else if (action.equals("kNotificationTripPoint")) {
            /* Gather drive start data */
            if (intent.hasExtra("TripStart")) {
                final Trip trip = intent.getParcelableExtra("TripStart");
                if (trip == null) {
                    return;
                }
                switch (driveState) {

                    // A TripStart in any state but IDLE is ignored, so a second start during a
                    // trip doesn't reset driveStartInfo.
                    case DriveState.IDLE:
                        driveStartInfo = new DriveStartInfo();
                        // The trip's timestamp doubles as drive ID and start time; tracking and
                        // session IDs pass through TripUtils.nullIfEmpty.
                        driveStartInfo.driveId = Long.toString(trip.timestamp);
                        driveStartInfo.startTimeMillis = trip.timestamp;
                        driveStartInfo.trackingId = TripUtils.nullIfEmpty(trip.trackingId);
                        driveStartInfo.sessionId = TripUtils.nullIfEmpty(trip.sessionId);
                        driveState = DriveState.AWAITING_LOCATION;
                        break;
                }

            /* Gather drive end data */
            } else if (intent.hasExtra("TripEnd")) {
                final TripSummary trip = intent.getParcelableExtra("TripEnd");
                if (trip == null) {
                    return;
                }
                // A partial end sends the drive end without looking at or changing driveState, so
                // the trip continues as far as this receiver is concerned.
                if (intent.getBooleanExtra("PartialTripEnd", false)) {
                    sendDriveEnd(trip);
                } else {
                    switch (driveState) {
                        // No GPS point arrived before the end, so the start is sent now without a
                        // start location and is immediately followed by the end; the state resets
                        // to IDLE even when no service is set.
                        case DriveState.AWAITING_LOCATION:
                            if (serviceClassName != null) {
                                sendToService(
                                        DriveIntents.createDriveStartIntent(driveStartInfo)
                                );
                                sendDriveEnd(trip);
                            }
                            driveState = DriveState.IDLE;
                            break;
                        case DriveState.IN_TRIP:
                            sendDriveEnd(trip);
                            driveState = DriveState.IDLE;
                            break;
                        // An end while IDLE sends nothing.
                        default:
                            break;
                    }
                }

            /* Gather drive resume data */
            } else if (intent.hasExtra("TripResume")) {
                final Trip trip = intent.getParcelableExtra("TripResume");
                // The resume event supplies the gap in the drive as its timestamp and
                // timestampEnd.
                final Event event = intent.getParcelableExtra("ResumeEvent");

                switch (driveState) {
                    // Only IDLE accepts a resume; the drive goes straight to IN_TRIP and skips
                    // AWAITING_LOCATION, so no drive start is sent for it.
                    case DriveState.IDLE:
                        if (serviceClassName != null) {
                            DriveResumeInfo driveResumeInfo = new DriveResumeInfo();
                            driveResumeInfo.driveId = Long.toString(trip.timestamp);
                            driveResumeInfo.startTimeMillis = trip.timestamp;
                            driveResumeInfo.trackingId = TripUtils.nullIfEmpty(trip.trackingId);
                            driveResumeInfo.sessionId = TripUtils.nullIfEmpty(trip.sessionId);
                            driveResumeInfo.driveGapStartTimestampMillis = event.timestamp;
                            driveResumeInfo.driveGapEndTimestampMillis = event.timestampEnd;
                            String jsonString = new Gson().toJson(driveResumeInfo);
                            Intent driveResumeIntent =
                                    new Intent("com.gallevo.sdk.drive_resume");
                            driveResumeIntent.putExtra("data", jsonString);
                            sendToService(driveResumeIntent);
                        }
                        driveState = DriveState.IN_TRIP;
                        break;
                }
            }
        /* handle accident event */
        } else if (action.equals(
                        EventDetectionManager.getBroadcastAction(ZDREventType.Accident))) {
            SdkLogger.debug("Accident detected by SDK");
            Bundle eventInfoBundle = intent.getBundleExtra(
                    "kEventNotificationInfoBundle");
            String jsonString = eventInfoBundle.getString(
                    "kEventBundleKeyAccidentInfoJSON"
            );

            // The accident JSON from the event bundle is parsed into AccidentInfo and serialized
            // again before forwarding, so the service receives the AccidentInfo fields as Gson
            // writes them.
            AccidentInfo accidentInfo = new Gson().fromJson(jsonString, AccidentInfo.class);

            if (serviceClassName != null) {
                String accidentDataJSONString = new Gson().toJson(accidentInfo);
                Intent accidentIntent = new Intent("com.gallevo.sdk.accident");
                accidentIntent.putExtra("data", accidentDataJSONString);
                sendToService(accidentIntent);
            }

        /* handle permission changed event */
        } else if (action.equals("kLocationPermissionChanged")
                && Environment.isLocationPermissionTrackingEnabled()
                && intent.hasExtra("kLocationPermissionState")) {

            Boolean state =
                    intent.getBooleanExtra("kLocationPermissionState",
                            false
                    );

            // Example: broadcasts true, true, false send true and then false; the second true only
            // updates lastPermissionState.
            if (lastPermissionState == null ||
                    lastPermissionState.booleanValue() != state.booleanValue()) {
                Intent permissionIntent = new Intent(
                        "com.gallevo.sdk.location_permission_change"
                );
                permissionIntent.putExtra("data", state.booleanValue());
                sendToService(permissionIntent);
            }
            lastPermissionState = state;

        /* handle location related actions */
        } else if (locationRelatedActions().contains(action)) {
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int newWifiState = intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN);
                // Repeated broadcasts of the same Wi-Fi state are dropped.
                if (wifiState == newWifiState) {
                    return;
                }
                wifiState = newWifiState;
                // Transitional states such as enabling and disabling are recorded but don't
                // trigger a check; only the settled enabled or disabled state does.
                if (wifiState != WifiManager.WIFI_STATE_DISABLED &&
                        wifiState != WifiManager.WIFI_STATE_ENABLED) {
                    return;
                }
            } else if (action.equals(LocationManager.MODE_CHANGED_ACTION)) {
                // The mode is read from the secure setting rather than from the intent, and an
                // unchanged value ends handling.
                int newLocationMode = getLocationMode();
                SdkLogger.debug(
                        "### New location mode: %d Old: %d", newLocationMode, locationMode);

                if (locationMode == newLocationMode) {
                    return;
                }
                locationMode = newLocationMode;
            }
            // Provider, airplane-mode and SDK settings broadcasts reach this line without
            // deduplication; AsyncTask.execute keeps the check off the thread delivering
            // broadcasts.
            AsyncTask.execute(new LocationSettingsTask(this, context));
        }
    }

    /**
     * Takes the same lock as onReceive; null turns off every outgoing intent.
     */
    public synchronized void setServiceClassName(String serviceClassName) {
        this.serviceClassName = serviceClassName;
    }

    private void sendDriveEnd(TripSummary trip) {
        // The summary is converted by GallevoHelper.toDriveInfo and sent as JSON under the
        // drive_end action.
        DriveInfo driveInfo = GallevoHelper.toDriveInfo(trip);
        String jsonString = new Gson().toJson(driveInfo);
        Intent driveEndIntent = new Intent("com.gallevo.sdk.drive_end");
        driveEndIntent.putExtra("data", jsonString);
        sendToService(driveEndIntent);
    }

    private void sendToService(Intent intent) {
        // Intents are addressed explicitly to the configured class using this receiver's own
        // stored context, not the one passed to onReceive; without a class name nothing is sent.
        if (serviceClassName != null) {
            intent.setClassName(context, serviceClassName);
            context.startService(intent);
        }
    }

    private static Set<String> locationRelatedActions() {
        // A new set is built on each call; it decides which actions reach the settings-check
        // branch and holds both PROVIDERS_CHANGED and MODE_CHANGED, whichever one register
        // subscribed to.
        LinkedHashSet<String> actions = new LinkedHashSet<>();
        actions.add(WifiManager.WIFI_STATE_CHANGED_ACTION);
        actions.add(LocationManager.MODE_CHANGED_ACTION);
        actions.add(LocationManager.PROVIDERS_CHANGED_ACTION);
        actions.add("kLocationSettingsChanged");
        actions.add(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        return actions;
    }

    private int getLocationMode() {
        // Stays LOCATION_MODE_OFF before KitKat and when the setting can't be found, so on such
        // devices every mode comparison sees the same value.
        int result = Settings.Secure.LOCATION_MODE_OFF; // SDK 19 only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                result = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                SdkLogger.debug("Location mode setting not found %s", e.getMessage());
            }
        }
        return result;
    }

    /**
     * Runs on a background thread: gets the settings result from ResultChecker, adds an
     * airplane-mode error when needed, and sends it through the owner's sendToService.
     */
    private static final class LocationSettingsTask implements Runnable {
        private LocationStateReceiver owner;
        private Context appContext;

        LocationSettingsTask(LocationStateReceiver owner, Context context) {
            this.owner = owner;
            this.appContext = context;
        }

        @Override
        public void run() {
            GallevoLocationSettingsResult result = ResultChecker.checkLocationSettings(appContext);

            // Check for airplane mode
            boolean isAirplaneModeOn;
            // Before JELLY_BEAN_MR1 the airplane flag lives in Settings.System, afterwards in
            // Settings.Global; a missing value reads as 0, meaning off.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isAirplaneModeOn = Settings.System.getInt(
                        appContext.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0) != 0;
            } else {
                isAirplaneModeOn = Settings.Global.getInt(
                        appContext.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            }
            if (isAirplaneModeOn) {
                result.errors.add(GallevoLocationSettingsResult.Error.AIRPLANE_MODE_ON);
            }

            Intent settingsIntent = new Intent("com.gallevo.sdk.location_setting_change");
            // The result object itself is put as the extra, unlike the JSON strings carried by the
            // other intents.
            settingsIntent.putExtra("data", result);
            owner.sendToService(settingsIntent);
        }
    }

    /**
     * Plain int constants for driveState; the values 1 to 3 only need to be distinct.
     */
    static final class DriveState {
        public static final int IDLE = 1;
        public static final int AWAITING_LOCATION = 2;
        public static final int IN_TRIP = 3;

        private static final int[] ALL_STATES = new int[] {
                IDLE, AWAITING_LOCATION, IN_TRIP
        };

        static int[] getAllStates() {
            // Returns a copy so callers can't alter the shared array.
            return ALL_STATES.clone();
        }
    }
}
