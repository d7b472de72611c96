package com.gallevo.sdk;

import com.gallevo.sdk.utilities.SdkLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * Provides Configuration parameters to setup the SDK.
 */
public class GallevoConfiguration {
	public GallevoConfiguration(String sdkKey, String driverId) {
		// Defaults the detection mode to AUTO_ON.
		this(sdkKey, driverId, GallevoDriveDetectionMode.AUTO_ON);
	}

	public GallevoConfiguration(String sdkKey, String driverId,
			GallevoDriveDetectionMode gallevoDriveDetectionMode) {

		// Values are stored as given, with no null check. Driver attributes start empty and
		// foreground optimization starts off.
		this.sdkKey = sdkKey;
		this.driverId = driverId;
		this.driveDetectionMode = gallevoDriveDetectionMode;
	}

	/**
	 * Key of the SDK client.
	 */
	private String sdkKey;

	/**
	 * Driver ID which uniquely identifies the driver.
	 */
	private String driverId;

	/**
	 * Drive detection mode of the SDK.
	 */
	private GallevoDriveDetectionMode driveDetectionMode;

	/**
	 * Represents attributes of the driver.
	 */
	private GallevoDriverAttributes driverAttributes = new GallevoDriverAttributes();

	/**
	 * Determines if the SDK is forced to work in the foreground mode.
	 */
	private boolean foregroundOptimization = false;

	/**
	 * Reads the same five keys that toJson() writes. A missing key or a wrong type throws
	 * JSONException. An unknown mode name makes valueOf throw IllegalArgumentException.
	 */
	public GallevoConfiguration(JSONObject jsonObject) throws JSONException {
		sdkKey = jsonObject.getString("sdkKey");
		driverId = jsonObject.getString("driverId");
		driveDetectionMode = GallevoDriveDetectionMode.valueOf(jsonObject.getString("driveDetectionMode"));
		foregroundOptimization = jsonObject.getBoolean("foregroundOptimization");
		driverAttributes = new GallevoDriverAttributes(jsonObject.getJSONObject("driverAttributes"));
	}

	public String getSdkKey() {
		return sdkKey;
	}

	public String getDriverId() {
		return driverId;
	}

	public GallevoDriveDetectionMode getGallevoDriveDetectionMode() {
		return driveDetectionMode;
	}
	
	public GallevoDriverAttributes getDriverAttributes() {
		return driverAttributes;
	}
	/**
	 * Used to set driver attributes of the driver using this configuration.
	 * 
	 * @param driverAttributes
	 *            {@link GallevoDriverAttributes} representing driver attributes of the
	 *            driver.
	 */
	public void setDriverAttributes(GallevoDriverAttributes driverAttributes) {
		// A null argument becomes empty attributes, so this setter never leaves driverAttributes
		// null. toJson() calls driverAttributes.toJson() directly.
		this.driverAttributes = driverAttributes != null ? driverAttributes
				: new GallevoDriverAttributes();
	}

	/**
	 * Used to set whether the SDK should run in foreground mode or not.
	 * By default, it is false.
	 *
	 * @param gallevoForegroundOptimization
	 *            true to run in the foreground mode.
	 */
	public void setForegroundOptimization(boolean gallevoForegroundOptimization) {
		this.foregroundOptimization = gallevoForegroundOptimization;
	}

	/**
	 * Used to determine whether the SDK is in the foreground mode. By default,
	 * it is false.
	 *
	 * @return boolean representing whether the SDK is in the foreground mode.
	 */
	public boolean getForegroundOptimization() {
		return foregroundOptimization;
	}

	/**
	 * Sets the drive detection mode to be used.
	 * 
	 * @param gallevoDriveDetectionMode represents the drive detection mode
	 */
	public void setDriveDetectionMode(GallevoDriveDetectionMode gallevoDriveDetectionMode) {
		this.driveDetectionMode = gallevoDriveDetectionMode;
	}
	
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sdkKey", this.sdkKey);
			jsonObject.put("driverId", this.driverId);
			// The mode is stored by its enum name, which is what valueOf in the JSON constructor
			// reads back.
			jsonObject.put("driveDetectionMode", this.driveDetectionMode.name());
			jsonObject.put("driverAttributes", this.driverAttributes.toJson());
			jsonObject.put("foregroundOptimization", this.foregroundOptimization);
		} catch (JSONException e) {
			// On error the result is null rather than a partly filled object, so callers must
			// handle null.
			jsonObject = null;
			SdkLogger.debug("GallevoConfiguration.toJson() error: %s", e.getMessage());
		}
		return jsonObject;	
	}
	
	@Override
	public boolean equals(Object other) {
	      if (other instanceof GallevoConfiguration) {
	    	  GallevoConfiguration otherGallevoConfig = (GallevoConfiguration)other;
	    	  // Compares the key, driver id, mode and foreground flag. The attributes are compared
	    	  // below.
	    	  boolean simpleFieldsEqual = sdkKey.equals(otherGallevoConfig.sdkKey) &&
	    	  driverId.equals(otherGallevoConfig.driverId) &&
	    	  driveDetectionMode.equals(otherGallevoConfig.driveDetectionMode) &&
	    	  foregroundOptimization == otherGallevoConfig.foregroundOptimization;
	    	  if (driverAttributes != null)
	    	  {
	    	      // Whether the attributes match is decided by GallevoDriverAttributes.equals.
	    	      return simpleFieldsEqual && driverAttributes.equals(otherGallevoConfig.driverAttributes);
	    	  }
	    	  else
	    	  {
	    	      return simpleFieldsEqual && (driverAttributes == null);
	    	  }
	      } else {
	    	  return false;
	      }
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal configurations hash alike.
		return Objects.hash(sdkKey, driverId, driveDetectionMode, foregroundOptimization, driverAttributes);
	}
}
