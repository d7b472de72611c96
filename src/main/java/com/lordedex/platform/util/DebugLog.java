/*
 * Offers one entry point per fixed tag, and every one passes its tag and text to log. Since log
 * discards what it receives, every call has no output.
 */
package com.lordedex.platform.util;

import com.google.gson.Gson;

/**
 * Log of debug stuff
 */
public class DebugLog {
    private static final String METHOD = "method_tag";
    private static final String OBJECT = "object_tag";
    private static final String NEW_TRIP = "new_trip_tag";
    private static final String REST_API = "restApi";
    private static final String FIREBASE = "firebase";
    private static final String FIREBASE_LIFECYCLE = "firebase_lifecycle";
    private static final String ACTIVITY_LIFECYCLE = "activityLifecycle";
    private static final String FRAGMENT_LIFECYCLE = " fragmentLifecycle";
    private static final String RANDOM = "random";

    public static void logMethod(String details){
        log(METHOD, details);
    }
    public static void logObject(Object values){
        // Gson still serializes the argument on every call even though the result is dropped, so
        // large objects cost time with no output.
        log(OBJECT, new Gson().toJson(values));
    }
    public static void logNewTrip(String details){
        log(NEW_TRIP, details);
    }

    public static void logRestApi(String details){
        log(REST_API, details);
    }

    public static void logFirebase(String details){
        log(FIREBASE, details);
    }

    public static void logFirebaseLifecycle(String details){
        log(FIREBASE_LIFECYCLE, details);
    }

    public static void logActivityLifecycle(String details){
        log(ACTIVITY_LIFECYCLE, details);
    }

    public static void logFragmentLifecycle(String details){
        log(FRAGMENT_LIFECYCLE, details);
    }

    public static void logRandom(String details){
        log(RANDOM, details);
    }

    private static void log(String TAG, String details){
        // Logging is disabled.
    }
}
