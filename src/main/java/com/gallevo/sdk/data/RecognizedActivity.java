/*
 * Records the probable activities from one activity-recognition result as a single JSON string
 * with the result's time. Equality and hashing work on that string and the parent state.
 */
package com.gallevo.sdk.data;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores data points representing user's
 * most probable activities at a given time.
 * */
public class RecognizedActivity extends DataPoint {
    public String activity;

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof RecognizedActivity) {
            RecognizedActivity ra = (RecognizedActivity) obj;
            // Compares the JSON text itself, so the same activities listed in a different order
            // count as different.
            return super.equals(obj) && this.activity.equals(ra.activity);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ this.activity.hashCode();
    }

    @Override
    public int uploadSizeBytes() {
        return 120;
    }

    /** private class to help describe an activity to discuss with server */
    private static class DetectedActivityProxy {
        /**
         * Only type and confidence are kept, so Gson serializes each entry as an object with just
         * those two fields.
         */
        public int type;
        public int confidence;
    }

    /**
     * Walks the probable activities in the order the result gives them and copies each one into a
     * proxy. Gson then writes the whole list as a JSON array such as [{"type":0,"confidence":80}],
     * which becomes the activity field. The timestamp comes from the recognition result, not from
     * the current clock.
     */
    public static RecognizedActivity fromActivityRecognitionResult(
            ActivityRecognitionResult result) {
        List<DetectedActivityProxy> activities = new ArrayList<DetectedActivityProxy>();
        for (DetectedActivity detectedActivity : result.getProbableActivities()) {
            DetectedActivityProxy proxy = new DetectedActivityProxy();
            proxy.type = detectedActivity.getType();
            proxy.confidence = detectedActivity.getConfidence();
            activities.add(proxy);
        }
        Gson gson = new Gson();
        String json = gson.toJson(activities);

        RecognizedActivity recognizedActivity = new RecognizedActivity();
        recognizedActivity.timestamp = result.getTime();
        recognizedActivity.activity = json;
        return recognizedActivity;
    }
}
