/*
 * Keeps a sticky Android service that, on each start command, first acts on optional intent extras
 * to enter or leave foreground mode and records that mode in SdkPreferences. It then sets up the
 * SDK from the stored configuration when the stored config version is 2, a configuration exists
 * and the SDK is not set up yet. If that setup succeeds, the stored session is restarted through
 * Gallevo.startSession.
 */
package com.gallevo.sdk.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.core.SdkController;
import com.gallevo.sdk.database.SdkPreferences;
import com.gallevo.sdk.utilities.SdkLogger;

/**
 * Service that handles foreground start/stop requests and sets up the SDK from the stored
 * configuration when it is not yet set up.
 */
public class GallevoService extends Service {
  public static final String kStartSdkCommand = "com.gallevo.sdk.StartSdk";

  public GallevoService() {
    super();
  }

  /**
   * Returning null since this service is intended to be started only.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    SdkLogger.debug("Gallevo Service started.");
    // A sticky service can be restarted with a null intent, so the foreground extras are read only
    // when an intent exists; the setup step below runs either way.
    if (intent != null) {
      Notification notification = intent.getParcelableExtra("foreground_notification");
      if (notification != null) {
        int notificationId = intent.getIntExtra("foreground_notification_id", 0);
        SdkLogger.debug("Making foreground service");
        startForeground(notificationId, notification);
        SdkPreferences.getInstance(this).setForegroundService(true);
      } else {
        // A supplied notification takes precedence: a stop request is acted on only when no
        // foreground notification is in the intent.
        if (intent.getBooleanExtra("should_stop_foreground_service", false)) {
          // Defaults to true, so stopping foreground also removes the notification unless the
          // sender passes false.
          boolean removeNotificationFlag =
              intent.getBooleanExtra("should_remove_notification", true);
          SdkLogger.debug("Stopping foreground service");
          stopForeground(removeNotificationFlag);
          SdkPreferences.getInstance(this).setForegroundService(false);
        }
      }
    }
    final SdkPreferences sessionStore = SdkPreferences.getInstance(getApplicationContext());
    // Only version 2 stored configurations lead to setup; any other version leaves the SDK as it
    // is.
    if (sessionStore.getConfigVersion() == 2) {
      final GallevoConfiguration gallevoConfiguration = sessionStore.getConfiguration();
      final String appIntentServiceName = sessionStore.getAppIntentService();
      // The isSDKSetup check means repeated start commands, such as those sent on each
      // WakeupReceiver broadcast, do not set the SDK up again.
      if (gallevoConfiguration != null && !Gallevo.isSDKSetup()) {
        SdkLogger.debug("Gallevo Service setting up SDK");
        // Only whether the key is present is logged, never its value.
        SdkLogger.debug("GallevoService: Application key: "
            + (gallevoConfiguration.getSdkKey() != null ? "[redacted]" : "null"));
        SdkLogger.debug("GallevoService: Driver id: " + gallevoConfiguration.getDriverId());
        final SdkController sdkController = SdkController.getInstance(getApplicationContext());
        sdkController.setup(gallevoConfiguration, appIntentServiceName,
            new GallevoOperationCallback() {
              @Override
              public void onCompletion(final GallevoOperationResult result) {
                if (result.isSuccess()) {
                  // The session id is read when setup completes; a null id means no stored
                  // session, so none is started.
                  final String sessionId = sessionStore.getSessionId();
                  if (sessionId != null) {
                    Gallevo.startSession(sessionId);
                  }
                } else {
                  SdkLogger.debug("Gallevo setup by GallevoService failed. " +
                      result.getErrorCode().toString());
                }
              }
            }, false);
      }
    }
    // START_STICKY asks the system to recreate the service after it is killed, which is why
    // onStartCommand must cope with a null intent.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    SdkLogger.debug("Gallevo Service destroyed.");
    super.onDestroy();
  }
}
