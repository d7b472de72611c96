/*
 * Stands in for the caller's callback service. Each callback appends its argument to one static
 * list, which tests clear in setUp and search with last. A permission change is stored as a
 * Boolean, so tests tell callbacks apart only by the argument's type.
 */
package com.gallevo.sdk;

import java.util.ArrayList;
import java.util.List;

/** The caller's GallevoIntentService in tests: keeps what each callback received. */
public class RecordingIntentService extends GallevoIntentService {
    /**
     * Static because deliverCallbacks builds a new service instance for every intent it delivers.
     */
    static final List<Object> received = new ArrayList<>();

    /** The last callback argument of the given type, or null. */
    static <T> T last(Class<T> type) {
        // Scans from the end so that the most recent match wins.
        for (int i = received.size() - 1; i >= 0; i--) {
            if (type.isInstance(received.get(i))) {
                return type.cast(received.get(i));
            }
        }
        return null;
    }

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
