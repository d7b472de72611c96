// Stand-in for Google Play services' ActivityRecognitionApi. Activity recognition is a service of
// the Play services host, which is absent; this keeps the PendingIntents that request updates.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionApi {
    private final List<PendingIntent> requests = new ArrayList<>();

    public synchronized PendingResult<Status> requestActivityUpdates(GoogleApiClient client,
            long detectionIntervalMillis, PendingIntent callbackIntent) {
        // Play services throws IllegalStateException for a client that is not connected; here a
        // failed status 8 comes back instead.
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(8, "GoogleApiClient is not connected"));
        }
        requests.remove(callbackIntent);
        requests.add(callbackIntent);
        return new PendingResult<>(new Status(0, null));
    }

    public synchronized PendingResult<Status> removeActivityUpdates(GoogleApiClient client,
            PendingIntent callbackIntent) {
        requests.remove(callbackIntent);
        return new PendingResult<>(new Status(0, null));
    }
}
