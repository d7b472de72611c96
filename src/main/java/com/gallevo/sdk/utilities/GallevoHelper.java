/*
 * Converts stored trip summaries into the public drive model and holds SDK-wide helpers for
 * logging failed operations, hashing identifiers and authenticating the SDK key over HTTP.
 * toDriveInfo feeds each stored event through toGallevoEvent. That method maps the type via
 * ClassRegistry, takes severity from toEventSeverity and, for speeding, reads speeds from the
 * event's JSON data. authenticateSdk sends a GET request and wraps the status and parsed message
 * in an AuthResult flagged as coming from the network. isValidInputParameter screens ids before
 * they go into that query string.
 */
package com.gallevo.sdk.utilities;

import android.util.Base64;

import com.gallevo.sdk.DriveInfo;
import com.gallevo.sdk.DriveScore;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoEvent;
import com.gallevo.sdk.GallevoEventSeverity;
import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.data.ServerMessage;
import com.gallevo.sdk.scoring.ScoreCalculator;

import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class GallevoHelper {
    /**
     * Trip identity, time and validity fields are always copied. Distance, speeds, waypoints,
     * events and score are filled only for a valid trip, so an invalid one keeps DriveInfo's
     * defaults.
     */
    public static DriveInfo toDriveInfo(TripSummary tripSummary) {
        DriveInfo driveInfo = new DriveInfo();
        Trip trip = tripSummary.trip;
        // The drive id is the start timestamp written in decimal, so 12345 becomes "12345".
        driveInfo.driveId = Long.valueOf(trip.timestamp).toString();
        driveInfo.startTimeMillis = trip.timestamp;
        driveInfo.endTimeMillis = trip.timestampEnd;
        driveInfo.trackingId = TripUtils.nullIfEmpty(trip.trackingId);
        driveInfo.sessionId = TripUtils.nullIfEmpty(trip.sessionId);
        driveInfo.isValid = trip.isValid;
        if (driveInfo.isValid) {
            driveInfo.distanceMeters = trip.distance;
            driveInfo.averageSpeed = trip.averageSpeed;
            driveInfo.maxSpeed = trip.maxSpeed;
            List<TripTrail> tripTrails = tripSummary.tripTrail;
            ArrayList<LocationPoint> waypoints = new ArrayList<>();
            for (TripTrail tripTrail : tripTrails) {
                waypoints.add(new LocationPoint(tripTrail.latitude, tripTrail.longitude));
            }
            driveInfo.waypoints = waypoints;
            // Events whose type ClassRegistry cannot map come back null and are left out.
            for (Event event : tripSummary.events) {
                GallevoEvent zEvent = toGallevoEvent(event);
                if (zEvent != null) {
                    driveInfo.events.add(zEvent);
                }
            }
            DriveScore score = driveInfo.score;
            ScoreCalculator.getInstance();
            // The score is computed from the trip and all of its events, including unmapped ones,
            // then rounded to the nearest int, so 87.5 becomes 88.
            score.gallevoScore = (int) Math.round(ScoreCalculator.computeScore(trip, tripSummary.events));
        }

        return driveInfo;
    }

    /**
     * Returns null for an unmapped event type; otherwise copies both times and both end locations
     * and sets the severity.
     */
    private static GallevoEvent toGallevoEvent(Event point) {
        GallevoEventType eventType = ClassRegistry.toEventType(point.eventType);
        if (eventType == null) {
            return null;
        }
        GallevoEvent zEvent = new GallevoEvent();
        zEvent.eventType = eventType;
        zEvent.startTimestampMillis = point.timestamp;
        zEvent.endTimestampMillis = point.timestampEnd;
        zEvent.startLocation = new LocationPoint(point.latitudeStart, point.longitudeStart);
        zEvent.endLocation = new LocationPoint(point.latitudeEnd, point.longitudeEnd);
        zEvent.severity = toEventSeverity(point);

        if (eventType == GallevoEventType.SPEEDING) {
            try {
                // Each speed key is optional: a missing key gives -1, and a present one is
                // multiplied by the same fixed factor. A parse failure is logged and the event is
                // still returned, possibly without speedingInfo or with only some speeds set.
                JSONObject data = new JSONObject(point.data);
                zEvent.speedingInfo = zEvent.new SpeedingInfo();
                zEvent.speedingInfo.speedLimit = data.has("speed_limit_mph") ? (data.getDouble("speed_limit_mph") * 0.4469444444444444) : -1;
                zEvent.speedingInfo.maxSpeed = data.has("max_user_speed_mph") ? (data.getDouble("max_user_speed_mph") * 0.4469444444444444) : -1;
                zEvent.speedingInfo.avgSpeed = data.has("user_speed_mph") ? (data.getDouble("user_speed_mph") * 0.4469444444444444) : -1;
            } catch (JSONException e) {
                SdkLogger.debug("Error parsing speeding event.data %s", e.toString());
            }
        }
        return zEvent;
    }

    private static GallevoEventSeverity toEventSeverity(Event point) {
        // Only hard brakes and aggressive accelerations get a graded severity. Every other type, a
        // missing magnitude or unparsable data yields NOT_AVAILABLE.
        switch (point.eventType) {
            case HardBrake:
            case AggressiveAcceleration:
                try {
                    JSONObject data = new JSONObject(point.data);
                    if (!data.has("magnitude_mps2")) {
                        return GallevoEventSeverity.NOT_AVAILABLE;
                    }
                    // The sign is dropped before comparing, so -5.0 and 5.0 are HIGH, while
                    // exactly 4.4 is LOW.
                    return Math.abs(data.getDouble("magnitude_mps2")) > 4.4 ? GallevoEventSeverity.HIGH : GallevoEventSeverity.LOW;
                } catch (JSONException e) {
                    SdkLogger.debug("Error parsing event.data %s", e.toString());
                }
                return GallevoEventSeverity.NOT_AVAILABLE;
            default:
                return GallevoEventSeverity.NOT_AVAILABLE;
        }
    }

    /**
     * Success is silent; a failure logs its error message at error level, which SdkLogger also
     * forwards.
     */
    public static void logIfFailed(GallevoOperationResult result) {
        if (!result.isSuccess()) {
            SdkLogger.error(result.getErrorMessage());
        }
    }



    /**
     * Hashes driverId, deviceId, packageName and apiKey with SHA-1, in that order; changing the
     * order changes every digest. Only the first 9 of the 20 digest bytes are encoded, giving a
     * 12-character URL-safe Base64 string. Returns null if SHA-1 is unavailable.
     */
    public static String computeDigest(String apiKey, String driverId, String deviceId, String packageName) {
        String digest = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("SHA1");
            digester.update(driverId.getBytes());
            digester.update(deviceId.getBytes());
            digester.update(packageName.getBytes());
            digester.update(apiKey.getBytes());
            String sha1Hash = Base64.encodeToString(digester.digest(), 0, 9, Base64.NO_WRAP | Base64.URL_SAFE);
            digest = sha1Hash.replaceAll("=", "-");
        } catch (NoSuchAlgorithmException e) {
            SdkLogger.debug(Gallevo.class.getName() + ":Invalid algorithm for computing digest", e);
        }
        return digest;
    }

    /**
     * The server is the system property gallevo.sdk.backend when set.
     * Parameters go into the query string without encoding, so ids should first pass
     * isValidInputParameter. The payload is set only on a 200 response with a body. A 401 reaches
     * the caller without an error log.
     */
    public static AuthResult authenticateSdk(GallevoConfiguration configuration,
                                             String sdkId) {
        String serviceLevel = configuration.getDriverAttributes().getServiceLevel().toString();
        String url = String.format(System.getProperty("gallevo.sdk.backend", "https://api.sdk-backend.example") + "/sdk/v5/authenticate_sdk"
                        + "?apikey=%s&user_id=%s&installation_id=%s&service_level=%s",
                configuration.getSdkKey(),
                configuration.getDriverId(),
                sdkId,
                serviceLevel);
        // Keep the api key out of the log.
        SdkLogger.debug("Network call to url %s", url.replaceAll("apikey=[^&]*", "apikey=***"));
        HttpResult httpResult = HttpClient.get(url);
        Responses.MessageResponse resp = new Responses.MessageResponse();
        resp.statusCode = httpResult.statusCode;
        // Any other status, or a 200 without a body, leaves the payload null.
        if (httpResult.statusCode == 200 && httpResult.bytes != null) {
            resp.payload = ServerMessage.fromBytes(httpResult.bytes);
        }
        // A null payload with any status except 401 logs an error, including a 200 for which
        // fromBytes returned null.
        if (resp.payload == null && HttpURLConnection.HTTP_UNAUTHORIZED != resp.statusCode) {
            SdkLogger.error("Failed to verify gallevo api key.");
        }

        AuthResult authResult = new AuthResult(resp.payload, resp.statusCode);
        authResult.fromNetwork = true;
        return authResult;
    }

    /**
     * Rejects null, the empty string and any value containing ?, space, backslash, &, /, ; or #,
     * so "driver-7" passes while "a b" and "x/y" fail.
     */
    public static boolean isValidInputParameter(String value) {
        boolean isValid = true;
        if (value == null || "".equals(value)) {
            isValid = false;
        } else if (value.matches(".*[? \\\\&/;#]+.*")) {
            isValid = false;
        }
        return isValid;
    }

}
