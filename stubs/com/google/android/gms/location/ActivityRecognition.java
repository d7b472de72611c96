// Stand-in for Google Play services' com.google.android.gms.location.ActivityRecognition.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class ActivityRecognition {
    /**
     * Unlike Play services' Api, this one is empty.
     */
    public static final Api API = new Api();
    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();

    private ActivityRecognition() {
    }
}
