/*
 * Serialises accident details into a JSON string and tells real accident events from ones marked
 * as fake. toJson writes its fields only when accidentInfo is set, and isNotFakeAccident reads the
 * reason back out of an event's JSON data.
 */
package com.gallevo.sdk.detection.accident;

import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.utilities.SdkLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccidentReport {
  public LocationPoint accidentLocation;
  public String reason;
  public String accidentSettings;
  public Map<String, Double> votes;
  public AccidentInfo accidentInfo;
  public Double maxPreSpeed;

  public final String toJson() {
    final JSONObject jObject = new JSONObject();
    try {
      // Without accidentInfo nothing is written and the result is "{}"; a missing id becomes "NA"
      // and a missing speed -1, and votes is always an object, empty when there are none.
      if (accidentInfo != null) {
        jObject.put("confidence", accidentInfo.confidence);
        jObject.put("accident_id",
            accidentInfo.accidentId != null ? accidentInfo.accidentId : "NA");
        jObject.put("timestamp", accidentInfo.timestampMillis);
        jObject.put("reason", reason);
        jObject.put("max_pre_speed", maxPreSpeed != null ? maxPreSpeed : -1);
        jObject.put("accident_settings", accidentSettings);
        JSONObject jVotes = new JSONObject();
        if (votes != null && !votes.isEmpty()) {
          for (Map.Entry<String, Double> entry : votes.entrySet()) {
            jVotes.put(entry.getKey(), entry.getValue());
          }
        }
        jObject.put("votes", jVotes);
        if (accidentLocation != null) {
          JSONObject jLocation = new JSONObject();
          jLocation.put("latitude", accidentLocation.latitude);
          jLocation.put("longitude", accidentLocation.longitude);
          jObject.put("accidentLocation", jLocation);
        }
      }
    } catch (JSONException e){
      // On a JSON error, the keys added so far are still returned.
      SdkLogger.debug("Failed to construct accident data: " + e.getMessage());
    }
    return jObject.toString();
  }

  public static boolean isNotFakeAccident(Event event) {
    boolean isRealAccident = false;
    // Non-accident events give false; accident events count as real unless their data parses and
    // has the reason "Fake Accident", so unparsable data counts as real.
    if (event.eventType == ZDREventType.Accident) {
      boolean isFakeAccident = false;
      try {
        JSONObject dataObject = new JSONObject(event.data);
        isFakeAccident = dataObject.has("reason")
            && dataObject.getString("reason").equals("Fake Accident");
      } catch (JSONException e) {
        SdkLogger.debug("Not able to parse data field in accident info !");
      }
      isRealAccident = !isFakeAccident;
    }
    return isRealAccident;
  }
}
