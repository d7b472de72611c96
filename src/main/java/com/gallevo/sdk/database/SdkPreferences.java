package com.gallevo.sdk.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.data.ServerMessage;
import com.gallevo.sdk.thrift.ZDRClientLogLevel;
import com.gallevo.sdk.utilities.AuthResult;
import com.gallevo.sdk.utilities.SdkLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager for values stored in the preferences.
 */
public final class SdkPreferences {

  // region Keys

  // Cached AppIntentService name
  private String appIntentService;

  // Whether the SDK runs as a foreground service
  private boolean isForegroundService;

  // Cached sessionId
  private String sessionId;

  // Cached driver key
  private String driverKey;

  // Cached trackingId
  private String trackingId;

  // Key for latest configuration.
  private static final String JSON_CONFIGURATION = "gallevo_configuration";

  // Key for last save sdk config.
  private static final String JSON_SDK_CONFIG = "gallevo_sdk_config";

  // Key for last save sdk config version.
  public static final String CONFIG_VERSION = "gallevo_config_version";

  // Key for sessionId
  private final static String SESSION_ID = "gallevo_latest_session_id";

  // Key for last save driver key.
  private final static String DRIVER_KEY = "last_saved_driver_key";

  // Key for trackingId
  private final static String TRACKING_ID = "gallevo_latest_tracking_id";

  // Key for userId
  public final static String USER_ID_LATEST = "gallevo_latest_userid";

  // Key for the auth response latest success time.
  private final static String AUTH_RESPONSE_LAST_SUCCESS = "gallevo_last_authentication_success";

  // Key for the auth response data.
  public final static String AUTH_RESPONSE_DATA = "gallevo_authentication_response";

  // Key for the debug timestamp
  private final static String DEBUG_TIMESTAMP = "debug_timestamp";

  // Key for the last used application key.
  public final static String APPLICATION_KEY_LATEST = "gallevo_application_key";

  // Key for intent service name.
  public final static String APP_INTENT_SERVICE = "gallevo_app_intent_service";

  // Key for the build version
  public final static String BUILD_VERSION_KEY = "kBuildVersionKey";

  // endregion

  // The driver Id
  private String driverId;

  // Used to keep track of configVersion
  private int configVersion = -1;

  // Cached SDK config.
  private ServerMessage sdkConfig;

  private Long lastAuthSuccess;

  private Long debugTimestamp;

  /**
   * Instance of the class.
   */
  private final static SdkPreferences instance = new SdkPreferences();

  private SharedPreferences prefs;

  /**
   * Returns a singleton instance.
   *
   * @param context Application's context.
   */
  public static SdkPreferences getInstance(Context context) {
    // The preferences are bound on the first call that reaches here; later contexts are ignored.
    // Instance methods need this to have run first.
    if (instance.prefs == null) {
      instance.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
    return instance;
  }

  /**
   * Resets the cached values of the singleton.
   */
  public static void reset() {
    // Clears only the in-memory caches. Stored preferences stay, so getters reload them on next
    // access. The driver id and foreground flag are held only here, so they are lost.
    instance.driverId = null;
    instance.configVersion = -1;
    instance.isForegroundService = false;
    instance.sdkConfig = null;
    instance.lastAuthSuccess = null;
    instance.debugTimestamp = null;
    instance.appIntentService = null;
    instance.sessionId = null;
    instance.driverKey = null;
    instance.trackingId = null;
  }

  /**
   * Removes every stored key this class writes and clears the caches. Also resets the log level to
   * Info through setSdkConfig(null).
   */
  public final void clear() {
    saveConfiguration(null);
    setConfigVersion(-1);
    setLastAuthSuccess(null);
    setSessionId(null);
    setTrackingId(null);
    setAppIntentService(null);
    setSdkConfig(null);
    setDriverKey(null);
    setDebugTimestamp(null);
    instance.driverId = null;

    set(AUTH_RESPONSE_DATA, null);
    set(APPLICATION_KEY_LATEST, null);
    set(USER_ID_LATEST, null);
    set(BUILD_VERSION_KEY, null);
  }

  /**
   * A null configuration, or one whose toJson returns null, removes the stored JSON and sets the
   * version to -1. Otherwise the JSON is stored with version 2.
   */
  public final void saveConfiguration(GallevoConfiguration configuration) {
    boolean nullConfiguration = false;
    JSONObject configurationJson = null;

    if (configuration != null) {
      configurationJson = configuration.toJson();
      if (configurationJson == null) {
        nullConfiguration = true;
      }
    } else {
      nullConfiguration = true;
    }

    if (nullConfiguration) {
      // reset the configuration of the db.
      set(JSON_CONFIGURATION, null);
      setConfigVersion(-1);
    } else {
      // Set the configuration
      String jsonString = configurationJson.toString();

      SdkLogger.debug("Saving config json: %s", jsonString);
      set(JSON_CONFIGURATION, jsonString);
      setConfigVersion(2);
    }
  }

  public final GallevoConfiguration getConfiguration() {
    int configVersion = getConfigVersion();

    // Only version 2 is accepted. Any other stored version yields null.
    if (configVersion == -1 || 2 != configVersion) {
      return null;
    }

    // We have a valid config version. Fetch the config from the preferences.
    String jsonString = get(JSON_CONFIGURATION);
    if (jsonString != null) {
      try {
        // Unparseable JSON also yields null.
        return new GallevoConfiguration(new JSONObject(jsonString));
      } catch (JSONException ignored) {
      }
    }
    return null;
  }

  private void setConfigVersion(int ver) {
    configVersion = ver;
    set(CONFIG_VERSION, String.valueOf(ver));
  }

  /**
   * Gets config version.
   *
   * @return Config version, -1 if not present.
   */
  public final int getConfigVersion() {
    // -1 marks the version as not loaded, so the stored value is read again. A non-numeric stored
    // value throws NumberFormatException.
    if (configVersion == -1) {
      // Try getting the version from preferences
      String config = get(CONFIG_VERSION);
      if (config == null) {
        return -1;
      } else {
        configVersion = Integer.parseInt(config);
      }
    }
    return configVersion;
  }

  /**
   * Writes through to disk and reapplies the log level, so the logger always follows the current
   * config.
   */
  private void setSdkConfig(ServerMessage sdkConfig) {
    this.sdkConfig = sdkConfig;

    // Save the json string to the disk in the shared prefs
    if (sdkConfig == null) {
      set(JSON_SDK_CONFIG, null);
    } else {
      set(JSON_SDK_CONFIG, sdkConfig.toJson());
    }

    applyLogLevel(sdkConfig);
  }

  /**
   * Uses Info when there is no config or it carries no log level.
   */
  private static void applyLogLevel(ServerMessage sdkConfig) {
    if (sdkConfig != null) {
      if (sdkConfig.logSettings != null && sdkConfig.logSettings.isSetLogLevel()) {
        SdkLogger.setLogLevel(sdkConfig.logSettings.logLevel);
        return;
      }
    }
    // Default values.
    SdkLogger.setLogLevel(ZDRClientLogLevel.Info);
  }

  /**
   * Parsed once and then cached. When nothing is stored, null is returned uncached, so every call
   * rereads the preferences.
   */
  public final ServerMessage getSdkConfig() {
    if (this.sdkConfig == null) {
      // Lazily instantiate the sdk config.
      String value = get(JSON_SDK_CONFIG);
      if (value == null) {
        return null;
      }

      ServerMessage retVal = ServerMessage.fromJson(value);
      this.sdkConfig = retVal;
      applyLogLevel(sdkConfig);
      SdkLogger.debug("Sdk Config from SharedPref: %s", value);
    }
    return this.sdkConfig;
  }

  private void setLastAuthSuccess(Long value) {
    if (value == null) {
      set(AUTH_RESPONSE_LAST_SUCCESS, null);
    } else {
      set(AUTH_RESPONSE_LAST_SUCCESS, value.toString());
    }
    lastAuthSuccess = value;
  }

  public final Long getLastAuthSuccess() {
    if (lastAuthSuccess == null) {
      // Lazily instantiate
      String value = get(AUTH_RESPONSE_LAST_SUCCESS);
      if (value == null) {
        return null;
      }

      // A non-numeric stored value throws NumberFormatException.
      Long retVal = Long.valueOf(value);

      lastAuthSuccess = retVal;
    }
    return lastAuthSuccess;
  }

  public final void setDebugTimestamp(Long timestamp) {
    if (timestamp == null) {
      set(DEBUG_TIMESTAMP, null);
    } else {
      set(DEBUG_TIMESTAMP, timestamp.toString());
    }
    debugTimestamp = timestamp;
  }

  public final Long getDebugTimestamp() {
    if (debugTimestamp == null) {
      // Lazily instantiate
      String value = get(DEBUG_TIMESTAMP);
      if (value == null) {
        return null;
      }

      Long retVal = Long.valueOf(value);

      debugTimestamp = retVal;
    }
    return debugTimestamp;
  }

  public final void setAppIntentService(String appIntentService) {
    this.appIntentService = appIntentService;
    set(APP_INTENT_SERVICE, appIntentService);
  }

  public final String getAppIntentService() {
    if (appIntentService == null) {
      // Lazily instantiate
      appIntentService = get(APP_INTENT_SERVICE);
    }
    return appIntentService;
  }

  /**
   * A null value removes the key, so get() returns null afterwards. apply() writes to disk
   * asynchronously.
   */
  private void set(String key, String value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    editor.apply();
  }

  /**
   * A missing key returns null, which every getter treats as unset.
   */
  private String get(String key) {
    return prefs.getString(key, null);
  }

  public final void setSessionId(String sessionId) {
    this.sessionId = sessionId;
    set(SESSION_ID, sessionId);
  }

  public final String getSessionId() {
    if (sessionId == null) {
      // Lazily instantiate
      sessionId = get(SESSION_ID);
    }
    return get(SESSION_ID);
  }

  public final void setDriverKey(String driverKey) {
    this.driverKey = driverKey;
    set(DRIVER_KEY, driverKey);
  }

  public final String getDriverKey() {
    if (driverKey == null) {
      // Lazily instantiate
      driverKey = get(DRIVER_KEY);
    }
    return driverKey;
  }

  public final void setTrackingId(String trackingId) {
    this.trackingId = trackingId;
    set(TRACKING_ID, trackingId);
  }

  public final String getTrackingId() {
    if (trackingId == null) {
      // Lazily instantiate
      trackingId = get(TRACKING_ID);
    }
    return trackingId;
  }

  /**
   * The driver id and foreground flag are kept in memory only and are never written to
   * preferences.
   */
  public final void setDriverId(String driverId) {
    this.driverId = driverId;
  }

  public final String getDriverId() {
    return this.driverId;
  }

  public final void setForegroundService(boolean isForegroundService) {
    this.isForegroundService = isForegroundService;
  }

  public final boolean isForegroundService() {
    return this.isForegroundService;
  }

  /**
   * Only a network response with status 200 updates the config, version and success time. Other
   * non-null results leave everything unchanged. A null result clears all three.
   */
  public final synchronized void onAuthResponse(AuthResult result) {
    if (result != null) {
      if (result.fromNetwork && result.statusCode == 200) {
        // Only store the auth response when there is a valid response code.
        setSdkConfig(result.payload);
        setConfigVersion(2);
        setLastAuthSuccess(System.currentTimeMillis());
      }
    } else {
      setSdkConfig(null);
      setConfigVersion(-1);
      setLastAuthSuccess(null);
    }
  }
}
