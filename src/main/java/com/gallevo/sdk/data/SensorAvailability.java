/*
 * Captures which sensors the device offers, read once from the SensorManager and the package
 * manager when forDevice runs. The results go into a nested map keyed by sensor name, which backs
 * the has* queries and the JSON export.
 */
package com.gallevo.sdk.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sensor availability of the device.
 */
public final class SensorAvailability {

  /**
   * Maps each sensor name to its own map, which holds a Boolean under "available" plus any extra
   * string properties.
   */
  private HashMap<String, Object> sensors = new HashMap<String, Object>();

  /**
   * Properties are added after the flag, so a property keyed "available" would replace the Boolean
   * with a String. A second call for the same sensor name replaces the earlier entry.
   */
  private void setSensor(String sensorType, boolean available, Map<String, String> properties) {
    HashMap<String, Object> sensor = new HashMap<String, Object>();
    sensor.put("available", available);
    if (properties != null) {
      sensor.putAll(properties);
    }
    sensors.put(sensorType, sensor);
  }

  /**
   * This only works for names stored by setSensor. An unknown name gives null, and unboxing it
   * throws NullPointerException.
   */
  private boolean isAvailable(String sensorName) {
    Map<String, Object> sensor = (Map<String, Object>) sensors.get(sensorName);
    return (Boolean) sensor.get("available");
  }

  public static SensorAvailability forDevice(Context context) {
    SensorAvailability availability = new SensorAvailability();

    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    if (accelerometerSensor != null) {
      double maxRange = accelerometerSensor.getMaximumRange();
      Map<String, String> properties = new HashMap<String, String>();
      // The range is formatted with at most four decimals and US symbols, so the decimal point is
      // always '.': 39.226593 becomes "39.2266" and 19.6 stays "19.6".
      properties.put("maxRange", new DecimalFormat(
          "#.####", new DecimalFormatSymbols(Locale.US)).format(maxRange));
      availability.setSensor("accelerometer", true, properties);
    } else {
      availability.setSensor("accelerometer", false, null);
    }
    availability.setSensor(
        "magnetometer", sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null, null);
    availability.setSensor(
        "gravity", sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null, null);
    availability.setSensor(
        "gyroscope", sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null, null);
    availability.setSensor(
        "proximity", sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null, null);

    // GPS is checked as a system feature through the package manager rather than through the
    // SensorManager.
    boolean gpsAvailable = context.getPackageManager().
        hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    availability.setSensor("gps", gpsAvailable, null);
    return availability;
  }

  public final boolean hasGps() {
    return isAvailable("gps");
  }

  public final boolean hasAccelerometer() {
    return isAvailable("accelerometer");
  }

  public final boolean hasGyroscope() {
    return isAvailable("gyroscope");
  }

  /**
   * Wraps the sensor map under a "sensors" key, which gives output like
   * {"sensors":{"gps":{"available":true},...}}.
   */
  public final String toJson() {
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("sensors", sensors);
    Gson gson = new Gson();
    return gson.toJsonTree(map).getAsJsonObject().toString();
  }

  @Override
  public final int hashCode() {
    // The hash depends only on the sensor map, so two devices with the same sensors and ranges
    // hash alike.
    return sensors.hashCode();
  }
}
