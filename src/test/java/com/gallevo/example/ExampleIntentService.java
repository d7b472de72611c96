/*
 * Shows how a host app receives the SDK's callbacks: it subclasses GallevoIntentService and
 * overrides one method per event kind. Each override only prints the fields it is given, and no
 * state is kept between calls, so each method can be changed without touching the others.
 */
package com.gallevo.example;

import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.DriveInfo;
import com.gallevo.sdk.DriveResumeInfo;
import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.GallevoIntentService;
import com.gallevo.sdk.GallevoLocationSettingsResult;

/**
 * What a host app writes to receive the SDK's callbacks: here each one is printed.
 */
public class ExampleIntentService extends GallevoIntentService {

    public ExampleIntentService() {
        // The name is passed unchanged to GallevoIntentService's constructor.
        super("ExampleIntentService");
    }

    @Override
    public void onLocationPermissionsChange(boolean isLocationPermissionGranted) {
        System.out.println("location permission granted: " + isLocationPermissionGranted);
    }

    @Override
    public void onLocationSettingsChange(GallevoLocationSettingsResult result) {
        // result.errors is concatenated as it is, so its own toString decides how the problems
        // read.
        System.out.println("location settings ok: " + result.isSuccess() + " " + result.errors);
    }

    @Override
    public void onDriveStart(DriveStartInfo driveStartInfo) {
        System.out.println("drive started: " + driveStartInfo.driveId);
    }

    @Override
    public void onDriveEnd(DriveInfo driveInfo) {
        // distanceMeters is printed without conversion, so the unit shown is metres.
        System.out.println("drive ended: " + driveInfo.driveId + ", " + driveInfo.distanceMeters + " m");
    }

    @Override
    public void onDriveResume(DriveResumeInfo driveResumeInfo) {
        System.out.println("drive resumed: " + driveResumeInfo.driveId);
    }

    @Override
    public void onAccident(AccidentInfo accidentInfo) {
        System.out.println("accident: " + accidentInfo.accidentId);
    }
}
