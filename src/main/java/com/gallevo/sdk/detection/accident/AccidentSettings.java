/*
 * Reads accident options from a JSON settings object, falling back to true for saving near
 * accidents and 9.0 for the maximum pre-speed.
 */
package com.gallevo.sdk.detection.accident;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccidentSettings {

  private boolean saveNearAccident;
  private double maxPreSpeedMps;

  public AccidentSettings(JSONObject jSetting) {
    saveNearAccident = true;
    maxPreSpeedMps = 9.0;
    // Keys are read in order, so a bad value stops parsing there; e.g. a non-numeric
    // max_pre_speed_mps leaves save_near_accident at its default.
    try {
      if (jSetting.has("max_pre_speed_mps")) {
        maxPreSpeedMps = jSetting.getDouble("max_pre_speed_mps");
      }
      if (jSetting.has("near_acc_max_pre_speed_mps")) {
        jSetting.getDouble("near_acc_max_pre_speed_mps");
      }
      if (jSetting.has("save_near_accident")) {
        this.saveNearAccident = jSetting.getBoolean("save_near_accident");
      }
    } catch (JSONException ex) {
      // Do not throw, values not parsed keep their defaults.
    }
  }

  public final boolean isSaveNearAccident() {
    return saveNearAccident;
  }

  public final double getMaxPreSpeedMps() {
    return maxPreSpeedMps;
  }
}
