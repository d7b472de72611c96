/*
 * Builds and recognises the SDK's broadcast intents by their action string. Only the drive-start
 * intent is built here; it carries the start info as a Gson JSON string under the "data" extra.
 * Each check method compares an intent's action with one fixed action and returns false for a null
 * action.
 */
package com.gallevo.sdk.utilities;

import android.content.Intent;

import com.google.gson.Gson;
import com.gallevo.sdk.DriveStartInfo;

public final class DriveIntents {
    public static Intent createDriveStartIntent(DriveStartInfo driveStartInfo) {
        String json = new Gson().toJson(driveStartInfo);
        // This action must equal the string isDriveStartIntent tests for, or receivers will not
        // recognise the intent.
        Intent intent = new Intent("com.gallevo.sdk.drive_start");
        intent.putExtra("data", json);
        return intent;
    }

    public static boolean isDriveStartIntent(Intent intent) {
        return "com.gallevo.sdk.drive_start".equals(intent.getAction());
    }

    public static boolean isDriveEndIntent(Intent intent) {
        return "com.gallevo.sdk.drive_end".equals(intent.getAction());
    }

    public static boolean isDriveResumeIntent(Intent intent) {
        return "com.gallevo.sdk.drive_resume".equals(intent.getAction());
    }

    public static boolean isAccidentIntent(Intent intent) {
        return "com.gallevo.sdk.accident".equals(intent.getAction());
    }

    public static boolean isLocationPermissionChangeIntent(Intent intent) {
        return "com.gallevo.sdk.location_permission_change".equals(intent.getAction());
    }

    public static boolean isLocationSettingChangeIntent(Intent intent) {
        return "com.gallevo.sdk.location_setting_change".equals(intent.getAction());
    }
}
