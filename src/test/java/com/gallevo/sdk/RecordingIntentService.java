package com.gallevo.sdk;

import java.util.ArrayList;
import java.util.List;

/** The caller's GallevoIntentService in tests: keeps what each callback received. */
public class RecordingIntentService extends GallevoIntentService {
    static final List<Object> received = new ArrayList<>();

    public RecordingIntentService() {
        super("RecordingIntentService");
    }

    @Override
    public void onLocationPermissionsChange(boolean granted) {
        received.add(granted);
    }

    @Override
    public void onLocationSettingsChange(GallevoLocationSettingsResult result) {
        received.add(result);
    }

    @Override
    public void onDriveStart(DriveStartInfo info) {
        received.add(info);
    }

    @Override
    public void onDriveEnd(DriveInfo info) {
        received.add(info);
    }

    @Override
    public void onDriveResume(DriveResumeInfo info) {
        received.add(info);
    }

    @Override
    public void onAccident(AccidentInfo info) {
        received.add(info);
    }
}
