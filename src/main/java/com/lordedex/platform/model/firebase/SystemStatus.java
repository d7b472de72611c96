/*
 * Holds a snapshot of service status fields, mapped to snake_case JSON keys through Gson
 * annotations. It has plain getters and setters and no logic of its own, so values change only
 * through the setters or deserialization.
 */
package com.lordedex.platform.model.firebase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A class containing the realtime system status data (to be used in FirebaseDB)
 */
public class SystemStatus {
  /**
   * Boxed Integer rather than int, so an absent or null average pickup time stays null instead of
   * reading as 0.
   */
  @Expose
  @SerializedName("avg_pickup_time")
  private Integer averagePickupTime;

  @Expose
  private String message;

  /**
   * When a key is missing during Gson deserialization, the primitive fields below keep their
   * defaults: false for the flags and 0 for the counts.
   */
  @Expose
  @SerializedName("service_available")
  private boolean serviceAvailable;

  @Expose
  @SerializedName("show_message")
  private boolean showMessage;

  @Expose
  @SerializedName("num_drivers")
  private int numDrivers;

  @Expose
  @SerializedName("num_lift_equipped_drivers")
  private int numLiftEquippedDrivers;

  public Integer getAveragePickupTime() {
    return averagePickupTime;
  }

  public void setAveragePickupTime(Integer averagePickupTime) {
    this.averagePickupTime = averagePickupTime;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public boolean isServiceAvailable() {
    return serviceAvailable;
  }

  public void setServiceAvailable(boolean serviceAvailable) {
    this.serviceAvailable = serviceAvailable;
  }

  public boolean isShowMessage() {
    return showMessage;
  }

  public void setShowMessage(boolean showMessage) {
    this.showMessage = showMessage;
  }

  public int getNumDrivers() {
    return numDrivers;
  }

  public void setNumDrivers(int numDrivers) {
    this.numDrivers = numDrivers;
  }

  public int getNumLiftEquippedDrivers() {
    return numLiftEquippedDrivers;
  }

  public void setNumLiftEquippedDrivers(int numLiftEquippedDrivers) {
    this.numLiftEquippedDrivers = numLiftEquippedDrivers;
  }
}
