package com.gallevo.sdk;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.gallevo.sdk.utilities.DriveIntents;
import com.gallevo.sdk.utilities.SdkLogger;

/**
 * This class defines all the callback methods. The application must
 * handle these callbacks, to be able to receive callbacks from Gallevo.
 */
public abstract class GallevoIntentService extends IntentService {
    /**
     * IntentService uses this name for its worker thread.
     */
    protected GallevoIntentService(String name) {
        super(name);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        String data;
        // Drive start and drive end exclude every other branch. Resume and accident are tested
        // independently further down, so an intent that matches both gets both callbacks.
        if (DriveIntents.isDriveStartIntent(intent)) {
            DriveStartInfo driveStartInfo = null;
            // The payload is JSON in the "data" extra. If the extra is missing, the callback is
            // skipped silently.
            if (DriveIntents.isDriveStartIntent(intent) && (data = intent.getStringExtra("data")) != null) {
                // Malformed JSON makes Gson throw out of onHandleIntent.
                driveStartInfo = new Gson().fromJson(data, DriveStartInfo.class);
            }
            if (driveStartInfo != null) {
                SdkLogger.debug("Invoking onDriveStart");
                this.onDriveStart(driveStartInfo);
            }
        }
        else if (DriveIntents.isDriveEndIntent(intent)) {
            DriveInfo driveInfo = null;
            if (DriveIntents.isDriveEndIntent(intent) && (data = intent.getStringExtra("data")) != null) {
                driveInfo = new Gson().fromJson(data, DriveInfo.class);
            }
            if (driveInfo != null) {
                SdkLogger.debug("Invoking onDriveEnd");
                this.onDriveEnd(driveInfo);
            }
        }
        else {
            if (DriveIntents.isDriveResumeIntent(intent)) {
                DriveResumeInfo driveResumeInfo = null;
                if (DriveIntents.isDriveResumeIntent(intent) && (data = intent.getStringExtra("data")) != null) {
                    driveResumeInfo = new Gson().fromJson(data, DriveResumeInfo.class);
                }
                if (driveResumeInfo != null) {
                    SdkLogger.debug("Invoking onDriveResume");
                    this.onDriveResume(driveResumeInfo);
                }
            }
            // Not chained to the resume test above, so it is checked even after onDriveResume
            // runs. The location branches run only when this test fails.
            if (DriveIntents.isAccidentIntent(intent)) {
                AccidentInfo accidentInfo = null;
                if (DriveIntents.isAccidentIntent(intent) && (data = intent.getStringExtra("data")) != null) {
                    accidentInfo = new Gson().fromJson(data, AccidentInfo.class);
                }
                if (accidentInfo != null) {
                    SdkLogger.debug("Invoking onAccident");
                    this.onAccident(accidentInfo);
                }
            }
            else if (DriveIntents.isLocationPermissionChangeIntent(intent)) {
                Boolean locationPermission = null;
                // hasExtra tells an absent value apart from false, because getBooleanExtra falls
                // back to false.
                if (DriveIntents.isLocationPermissionChangeIntent(intent) && intent.hasExtra("data")) {
                    locationPermission = intent.getBooleanExtra("data", false);
                }
                if (locationPermission != null) {
                    SdkLogger.debug("Invoking onLocationPermissionsChange(%s)",
                            locationPermission.toString());
                    this.onLocationPermissionsChange(locationPermission);
                }
            }
            else if (DriveIntents.isLocationSettingChangeIntent(intent)) {
                GallevoLocationSettingsResult result = null;
                if (DriveIntents.isLocationSettingChangeIntent(intent) && intent.hasExtra("data")) {
                    // This payload is a Parcelable under the same "data" key, not JSON.
                    result = intent.getParcelableExtra("data");
                }
                if (result != null) {
                    SdkLogger.debug("Invoking onLocationSettingsChange(%s)",
                            result.isSuccess());
                    this.onLocationSettingsChange(result);
                }
            }
        }
    }

    /**
     * Gallevo calls this method when user location permission changes.
     *
     * @param isLocationPermissionGranted A boolean to indicate whether the location permission
     *                                    is granted or not to get locations during drives.
     */
    public abstract void onLocationPermissionsChange(boolean isLocationPermissionGranted);

    /**
     * Gallevo calls this method if location settings required by Gallevo change.
     *
     * @param gallevoLocationSettingsResult The result of the location settings change.
     */
    public abstract void onLocationSettingsChange(
            GallevoLocationSettingsResult gallevoLocationSettingsResult);

    /**
     * Gallevo calls this method when a drive starts.
     *
     * @param driveStartInfo Information about the started drive.
     */
    public abstract void onDriveStart(DriveStartInfo driveStartInfo);

    /**
     * Gallevo calls this method when a drive ends.
     *
     * @param driveInfo Information about the ended drive.
     */
    public abstract void onDriveEnd(DriveInfo driveInfo);

    /**
     * Gallevo calls this method when a drive resumes.
     *
     * @param driveResumeInfo Information about the resumed drive.
     */
    public abstract void onDriveResume(DriveResumeInfo driveResumeInfo);

    /**
     * Gallevo calls this method when an accident is detected during a drive.
     *
     * @param accidentInfo Information about the accident.
     */
    public abstract void onAccident(AccidentInfo accidentInfo);
}
