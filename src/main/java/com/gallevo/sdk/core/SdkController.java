/*
 * Runs the SDK as a single controller that builds, holds and releases the components that record
 * drives. Setup checks Google Play Services and the configuration, then authenticates with the
 * server or reuses a cached server response. It then builds, under the controller's lock, a
 * single-thread executor, the data point database, the upload scheduler, the trip manager and the
 * location receiver, and starts GallevoService. The public operations (drives, sessions,
 * foreground service, detection mode, mock accidents, state queries) are synchronized on the
 * controller and first check isSetup, because the component fields are filled only between a
 * successful setup and the next teardown. Callers get the controller from getInstance before
 * calling setup, and the static tearDown clears the singleton once teardown completes.
 */
package com.gallevo.sdk.core;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.google.android.gms.common.ConnectionResult;
import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.ActiveDriveInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.GallevoDriverAttributes;
import com.gallevo.sdk.GallevoErrorCode;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.GallevoState;
import com.gallevo.sdk.accident.AccidentDetector;
import com.gallevo.sdk.detection.accident.AccidentReport;
import com.gallevo.sdk.compat.SdkVersionCheck;
import com.gallevo.sdk.data.Driver;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.SdkKey;
import com.gallevo.sdk.data.SdkLog;
import com.gallevo.sdk.data.SensorAvailability;
import com.gallevo.sdk.data.TripRecorder;
import com.gallevo.sdk.data.ServerMessage;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.database.LameDuckDatastore;
import com.gallevo.sdk.database.SdkPreferences;
import com.gallevo.sdk.location.ApplicationValidityChecker;
import com.gallevo.sdk.location.LocationStateReceiver;
import com.gallevo.sdk.location.TripManager;
import com.gallevo.sdk.location.WakeupAlarmManager;
import com.gallevo.sdk.services.GallevoService;
import com.gallevo.sdk.thrift.ZDREventType;
import com.gallevo.sdk.upload.SqsUploader;
import com.gallevo.sdk.upload.UploadScheduler;
import com.gallevo.sdk.utilities.AuthResult;
import com.gallevo.sdk.utilities.Environment;
import com.gallevo.sdk.utilities.SdkLogForwarder;
import com.gallevo.sdk.utilities.SdkLogger;
import com.gallevo.sdk.utilities.TripUtils;
import com.gallevo.sdk.utilities.GallevoHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Gallevo impl controller
 */
public final class SdkController {

  /**
   * The lazily created singleton. The wrapped callback in tearDown resets it to null, so the next
   * getInstance builds a fresh controller with empty fields.
   */
  private static SdkController instance = null;
  /**
   * Only the application context is kept, taken in the constructor, so the controller never holds
   * on to the Context that created it.
   */
  private Context appContext;
  /**
   * A new executor is created on each successful setup and shared by the database, upload
   * scheduler, trip manager, daily validity check and the datastores of other driver ids;
   * teardownInternal shuts it down last.
   */
  private ScheduledExecutorService executorService = null;
  private TripManager driveDetector = null;
  private DataPointDatabase dataSink = null;
  private SdkPreferences settings = null;
  /**
   * Read through isSetup and changed only while the lock is held: set true at the end of a
   * successful doSetup after every component field is assigned, and set false first thing in
   * teardownInternal before those fields are nulled.
   */
  private boolean setupDone = false;
  private UploadScheduler uploadManager = null;
  private LocationStateReceiver locationStateReceiver = null;

  /**
   * Only the first call's context is used; later calls return the existing controller and ignore
   * the argument until tearDown clears it.
   */
  public static SdkController getInstance(final Context appContext) {
    if (null == instance) {
      instance = new SdkController(appContext);
    }
    return instance;
  }

  /**
   * Returns the current controller without creating one: null before the first getInstance and
   * after a completed tearDown.
   */
  public static SdkController peekInstance() {
    return instance;
  }

  private SdkController(Context context) {
    this.appContext = context.getApplicationContext();
  }

  /**
   * Static function to teardown the controller
   *
   * @param callback callback to invoke on complete
   */
  public static void tearDown(final GallevoOperationCallback callback) {
    // The wrapper clears the singleton before forwarding to the caller's callback, whether the
    // teardown result is a success or an error.
    GallevoOperationCallback wrappedCallback = new GallevoOperationCallback() {
      @Override
      public void onCompletion(GallevoOperationResult result) {
        // After this, getInstance creates a new controller, so a caller still holding the old one
        // sees a controller that is no longer the singleton.
        instance = null;
        if (null != callback) {
          callback.onCompletion(result);
        }
      }
    };

    // With no controller there is nothing to release, so success is reported at once on the
    // calling thread.
    if (null != instance) {
      instance.teardown(wrappedCallback);
    } else {
      wrappedCallback.onCompletion(GallevoOperationResult.createSuccess());
    }
  }

  /**
   * Holder for the operation result, used as the result type of SetupTask so the background step
   * can hand its outcome to onPostExecute.
   */
  public static final class SetupResult {
    public GallevoOperationResult result;

    public SetupResult(GallevoOperationResult result) {
      this.result = result;
    }
  }

  /**
   * asynchronous setup task to start the controller
   */
  private final class SetupTask extends AsyncTask<Object, Void, SetupResult> {

    private Context context;
    private GallevoConfiguration gallevoConfiguration;
    private String intentServiceClassName;
    private GallevoOperationCallback callback;
    private boolean teardownOnFailure;

    public SetupTask(Context context,
                     GallevoConfiguration gallevoConfiguration,
                     String intentServiceClassName,
                     GallevoOperationCallback callback,
                     boolean teardownOnFailure) {
      this.context = context;
      this.gallevoConfiguration = gallevoConfiguration;
      this.intentServiceClassName = intentServiceClassName;
      this.callback = callback;
      this.teardownOnFailure = teardownOnFailure;
    }

    /**
     * Runs doSetup on the AsyncTask worker thread, so the possible call to the auth service in it
     * stays off the main thread.
     */
    @Override
    protected SetupResult doInBackground(Object... params) {
      return doSetup(context, gallevoConfiguration, intentServiceClassName, teardownOnFailure);
    }

    @Override
    protected void onPostExecute(SetupResult result) {
      // Runs on the main thread, so the callback, broadcasts and listenForDriveEvents happen there
      // when setup was started from the main thread.
      notifySetupResult(context, callback, result);
    }
  }

  /**
   * Chooses where setup runs: from the main thread it goes through SetupTask; from any other
   * thread it runs setupInternal and notifySetupResult synchronously on the caller's thread before
   * returning.
   */
  public void setup(GallevoConfiguration gallevoConfiguration, String intentServiceClassName,
                    GallevoOperationCallback callback, boolean teardownOnFailure) {
    // On an unsupported Android version the callback is invoked at once on the calling thread, and
    // no setup broadcast is sent because notifySetupResult is not reached.
    if (!Environment.isSupportedVersion()) {
      GallevoOperationResult errorResult = GallevoOperationResult.createError(
          GallevoErrorCode.ANDROID_VERSION_NOT_SUPPORTED, SdkVersionCheck.unsupportedSdkMessage);
      GallevoHelper.logIfFailed(errorResult);
      if (null != callback) {
        callback.onCompletion(errorResult);
      }
      return;
    }

    // Comparing the current looper with the main looper tells whether the caller is on the main
    // thread.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      new SetupTask(appContext, gallevoConfiguration, intentServiceClassName, callback, teardownOnFailure)
          .execute();
    } else {
      SetupResult setupResult = setupInternal(
          appContext, gallevoConfiguration, intentServiceClassName, teardownOnFailure);
      notifySetupResult(appContext, callback, setupResult);
    }
  }

  /**
   * Runs doSetup and, on failure, releases what is set up under the lock. This matters for the
   * checks that return before doSetup's own teardown: for example, an invalid driver id sent to a
   * controller that is already set up leaves the old components in place until this step.
   * teardownNow also clears the stored preferences and stops the service, while teardownInternal
   * only releases the in-memory components.
   */
  private SetupResult setupInternal(Context context,
                                    GallevoConfiguration gallevoConfiguration,
                                    String intentServiceClassName,
                                    boolean teardownOnFailure) {
    SetupResult setupResult =
        doSetup(context, gallevoConfiguration, intentServiceClassName, teardownOnFailure);
    if (!setupResult.result.isSuccess()) {
      synchronized (this) {
        if (teardownOnFailure) {
          teardownNow();
        } else {
          teardownInternal();
        }
      }
    }
    return setupResult;
  }

  /**
   * Steps run in this order: Play Services check, driver id and key validation, reuse or release
   * of an existing setup, authentication or cached response, key parsing, id computation, then
   * building the components under the lock. The first failing step returns its error.
   */
  private SetupResult doSetup(final Context context,
                              final GallevoConfiguration gallevoConfiguration,
                              final String intentServiceClassName,
                              boolean teardownOnFailure) {
    GallevoOperationResult precheck = null;

    // If GooglePlayServices is not available, terminate setup.
    if (!(com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)) {
      // 2: the installed Google Play Services version needs an update
      GallevoErrorCode errorCode = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 2
          ? GallevoErrorCode.GOOGLE_PLAY_SERVICES_UPDATE_REQUIRED
          : GallevoErrorCode.GOOGLE_PLAY_SERVICES_UNAVAILABLE;

      // Status 2 from the availability check selects the update message; any other non-success
      // status selects the unavailable message.
      if (errorCode == GallevoErrorCode.GOOGLE_PLAY_SERVICES_UPDATE_REQUIRED) {
        precheck = GallevoOperationResult.createError(errorCode, "Cannot setup gallevo SDK as "
            + "Google Play Services version installed on device needs to be updated.");
      } else {
        precheck = GallevoOperationResult.createError(errorCode, "Cannot setup Gallevo SDK as "
            + "Google Play services is not available on this device.");
      }

      // Returns before any state is changed, so an existing setup is left for setupInternal to
      // handle.
      GallevoHelper.logIfFailed(precheck);
      return new SetupResult(precheck);
    }

    // DriverId should be a valid non null non empty string
    if (null == gallevoConfiguration.getDriverId() || ""
        .equals(gallevoConfiguration.getDriverId())) {
      // The checks run in order and the first failure wins. A 70-character id made only of allowed
      // characters fails only the length check. A valid id with an empty key fails with
      // INVALID_SDK_KEY.
      precheck = GallevoOperationResult.createError(GallevoErrorCode.INVALID_DRIVER_ID,
          "Invalid value supplied for driver id. It should be a non null, non empty string which "
              + "uniquely identifies this driver for this application");
    } else if (!GallevoHelper.isValidInputParameter(gallevoConfiguration.getDriverId())) {
      precheck = GallevoOperationResult.createError(GallevoErrorCode.INVALID_DRIVER_ID,
          "Not a valid driver Id, cannot continue. Please look at "
              + "Gallevo.isValidInputParameter(String) for list of disallowed "
              + "characters in driverId");
    } else if (gallevoConfiguration.getDriverId().length() > 64) {
      // The limit is inclusive: an id of exactly 64 characters passes.
      precheck = GallevoOperationResult.createError(GallevoErrorCode.INVALID_DRIVER_ID,
          "driverId cannot be longer than " + 64 + " characters.");
    }
    // SDK key should be a valid non null non empty string
    else if (null == gallevoConfiguration.getSdkKey() ||
        "".equals(gallevoConfiguration.getSdkKey())) {
      precheck = GallevoOperationResult.createError(GallevoErrorCode.INVALID_SDK_KEY,
          "Not a valid sdk key, cannot continue. To get your key, please sign up at "
              + "https://signup.sdk-vendor.example.. "
              + " If you have already signed up, ensure that you are using the SDK key from your"
              + " account and not the Analytics API key for SDK setup.");
    } else {
      precheck = GallevoOperationResult.createSuccess();
    }

    // Validation failures return before the lock is taken, so nothing is torn down in this method.
    if (!precheck.isSuccess()) {
      GallevoHelper.logIfFailed(precheck);
      return new SetupResult(precheck);
    }

    // Holding the lock while comparing configurations and releasing the old components keeps the
    // synchronized public methods from seeing a half-released controller.
    synchronized (this) {
      // check if previous setup occurred with same params. return if ok.
      GallevoConfiguration currentGallevoConfiguration =
          SdkPreferences.getInstance(context).getConfiguration();
      // A repeat setup with an equal configuration skips re-authentication. It only updates the
      // app's intent service class name in the receiver and in the preferences. notifySetupResult
      // still runs afterwards and sends the success broadcasts.
      if (isSetup() && null != currentGallevoConfiguration
          && gallevoConfiguration.equals(currentGallevoConfiguration)) {
        SdkLogger.info("Gallevo is already setup for this driver Id.");
        if (locationStateReceiver != null) {
          locationStateReceiver.setServiceClassName(intentServiceClassName);
        }
        SdkPreferences.getInstance(this.appContext).setAppIntentService(intentServiceClassName);
        return new SetupResult(GallevoOperationResult.createSuccess());
      } else if (isSetup() && null != currentGallevoConfiguration
          && !gallevoConfiguration.equals(currentGallevoConfiguration) &&
          teardownOnFailure) {
        // A different configuration with teardownOnFailure set goes through teardownNow, which
        // also clears the stored preferences, so the old configuration is no longer there when the
        // auth decision below compares configurations.
        SdkLogger.info(
          "Gallevo is setup already with a different configuration. Tearing it down and "
          + "re-initializing");
        // we've been set up and we're getting a call to set up again with a different
        // configuration.
        teardownNow();
      } else if (isSetup()) {
        // Set up again without a teardown of the stored state: the components in memory are
        // released before new ones take their place, as a failed setup releases them.
        teardownInternal();
      }
    }

    // The ANDROID_ID value is used as the installation id: it is sent with authentication and goes
    // into the id digest, the driver key hash, the Driver record and the validity checker.
    String installationId = Settings.Secure
        .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    SdkPreferences settings = SdkPreferences.getInstance(context);
    AuthResult authResult;
    boolean authenticate = false;
    // The server is called again when the stored config version is not 2, when the stored
    // configuration is absent or differs from this one, or when no earlier auth success is
    // recorded. Only a matching configuration with a recorded success falls through to the cached
    // server response.
    if (settings.getConfigVersion() != 2) {
      // the stored configuration has another version, so authenticate again.
      authenticate = true;
    } else {
      // authenticate unless the stored configuration matches this one and an
      // earlier auth attempt succeeded.
      GallevoConfiguration existingConfig = settings.getConfiguration();
      if (existingConfig == null || !gallevoConfiguration.equals(existingConfig)) {
        authenticate = true;
      } else {
        if (settings.getLastAuthSuccess() == null) {
          authenticate = true;
        }
      }
    }

    // fromNetwork records where the response came from; the result is later passed to
    // settings.onAuthResponse.
    if (authenticate) {
      authResult = GallevoHelper.authenticateSdk(gallevoConfiguration, installationId);
      authResult.fromNetwork = true;
    } else {
      ServerMessage cachedConfig = settings.getSdkConfig();

      // A cached server config is wrapped as a 200 response, so it goes through the same key
      // parsing as a live one.
      if (cachedConfig != null) {
        authResult = new AuthResult(cachedConfig, 200);
        authResult.fromNetwork = false;
      } else {
        // nothing cached to fall back on.
        authResult = null;
      }
    }

    // A null result, meaning no cached config was found, skips this block and reaches the
    // INVALID_SDK_KEY error at the end of the method.
    if (null != authResult) {
      // HTTP 401 from the auth service means the SDK key was rejected.
      if (authResult.statusCode == 401) {
        // we got 401 from the auth API, so the sdk key is invalid. We should tell the user.
        GallevoOperationResult result = GallevoOperationResult.createError(
            GallevoErrorCode.INVALID_SDK_KEY,
            "Not a valid sdk key, cannot continue. To get your key, please sign up at "
                + "https://signup.sdk-vendor.example."
                + ".  If you have already signed up, ensure that you are using the SDK key from "
                + "your" + " account and not the Analytics API key for SDK setup.");
        GallevoHelper.logIfFailed(result);
        return new SetupResult(result);
      } else if (authResult.statusCode == 200) {
        // The key arrives base64 encoded in the payload; a null result means it could not be
        // parsed.
        SdkKey sdkKey = SdkKey.fromBase64(authResult.payload.encodedSdkKey);
        if (sdkKey == null) {
          // the sdk key could not be parsed
          GallevoOperationResult result = GallevoOperationResult.createError(
              GallevoErrorCode.INVALID_SDK_KEY,
              "Unable to parse SDK key. Please contact help@sdk-vendor.example if issue persists.");
          GallevoHelper.logIfFailed(result);
          return new SetupResult(result);
        }

        // An absent or empty uploadId falls back to the application id, so SqsUploader always
        // receives one of the two.
        if (sdkKey.uploadId == null || "".equals(sdkKey.uploadId)) {
          sdkKey.uploadId = sdkKey.applicationId;
        }

        String packageName = context.getPackageName();
        // The digest combines package name, application id, driver id and installation id, so the
        // same inputs on the same install give the same id across setups. The database is built
        // with this id, and migrateOldDatabases compares other database names against it.
        final String id = GallevoHelper
            .computeDigest(packageName, sdkKey.applicationId, gallevoConfiguration.getDriverId(),
                installationId);

        // A null or empty digest fails setup before any component is built.
        if (null == id || "".equals(id)) {
          GallevoOperationResult result = GallevoOperationResult.createError(
              GallevoErrorCode.GALLEVO_SDK_ERROR,
              "Driver Id could not be computed. Driver id: " + gallevoConfiguration.getDriverId());
          GallevoHelper.logIfFailed(result);
          return new SetupResult(result);
        }

        SdkLogger.debug("Created new id : " + id);

        BasicAWSCredentials credentials =
            new BasicAWSCredentials(sdkKey.accessKeyId, sdkKey.secretKey);

        // Persisting the configuration, id and auth response and building every component happen
        // under one lock, so no synchronized method runs between the first assignment and
        // setupDone becoming true.
        synchronized (SdkController.this) {
          settings.saveConfiguration(gallevoConfiguration);
          settings.setDriverId(id);
          settings.onAuthResponse(authResult);
          settings.setAppIntentService(intentServiceClassName);
          this.settings = settings;
          // One thread, so all tasks from the components sharing this executor run one at a time.
          executorService = new ScheduledThreadPoolExecutor(1);
          dataSink = new DataPointDatabase(context, executorService, id);

          // save information
          boolean needToSaveDriverPoint = false;
          String applicationId = sdkKey.applicationId;
          SensorAvailability sensorAvailability = SensorAvailability.forDevice(context);

          String cachedDriverKey = settings.getDriverKey();

          // The driver key is the XOR of the hash codes of application id, installation id, driver
          // id, driver attributes and sensor availability. A change in, for example, the
          // attributes usually yields a different key, which causes a new Driver record to be
          // saved.
          int hash =
              applicationId.hashCode() ^ installationId.hashCode() ^ gallevoConfiguration
                  .getDriverId().hashCode() ^ gallevoConfiguration.getDriverAttributes().hashCode
                  () ^ sensorAvailability.hashCode();
          String newDriverKey = String.valueOf(hash);

          // When no key is stored yet, the cached value is null and never equals the new key, so
          // the first setup always saves a driver point.
          if (!newDriverKey.equals(cachedDriverKey)) {
            needToSaveDriverPoint = true;
          }

          if (needToSaveDriverPoint) {
            Driver driver = new Driver();
            driver.applicationId = applicationId;
            driver.installationId = installationId;
            driver.timestamp = new Date().getTime();
            driver.userId = gallevoConfiguration.getDriverId();
            GallevoDriverAttributes attributes = gallevoConfiguration.getDriverAttributes();
            // Without attributes, groupId and attributes are left unset on the Driver.
            if (null != attributes) {
              driver.groupId = attributes.getGroup();
              driver.attributes = attributes.getJsonForUpload();
            }
            driver.deviceInfo = sensorAvailability.toJson();
            SdkLogger.debug("Saving driver point");
            dataSink.saveDriver(driver);
            // The key is stored only after the driver is handed to the database, so the next setup
            // with the same inputs skips saving.
            settings.setDriverKey(newDriverKey);
          }
          // The uploader is given the application id, computed id, driver id, upload id and
          // credentials. The scheduler shares the executor and database built above.
          uploadManager = new UploadScheduler(
              context, new SqsUploader(
              sdkKey.applicationId, id, gallevoConfiguration.getDriverId(), sdkKey.uploadId,
              credentials), executorService, id, dataSink);

          // The daily check is scheduled on the shared executor, so teardownInternal's shutdownNow
          // also ends it.
          ApplicationValidityChecker.scheduleDailyCheck(executorService, settings,
              new ApplicationValidityChecker(appContext, gallevoConfiguration, installationId));

          // The trip manager starts in the configured detection mode and is given the database,
          // upload scheduler and executor.
          driveDetector = new TripManager(
              context, gallevoConfiguration.getGallevoDriveDetectionMode(), dataSink,
              uploadManager, executorService);

          // Registered here and unregistered in teardownInternal; its service class name is also
          // updated when setup repeats with the same configuration.
          locationStateReceiver = new LocationStateReceiver(appContext, intentServiceClassName);
          locationStateReceiver.register(context);

          // open datastores for databases of other driver ids.
          migrateOldDatabases(context, sdkKey, id, credentials);

          // Set only after every component field is assigned, so isSetup returning true means
          // those fields are non-null.
          setupDone = true;
          SdkLogger.debug("Sdksetup set to true.");

          // Start the SDK service
          Intent intent = new Intent(context, GallevoService.class);
          // GallevoService is started here and stopped in teardownNow.
          context.startService(intent);

          SdkLogger.info("Gallevo is setup.");

          // No manual drive is running right after setup, so the wakeup alarm is set only when the
          // mode is AUTO_ON.
          updateDetectionService(gallevoConfiguration.getGallevoDriveDetectionMode(), false);

          return new SetupResult(GallevoOperationResult.createSuccess());
        }
      } else {
        // network is out probably?
        GallevoOperationResult result = GallevoOperationResult.createError(
            GallevoErrorCode.NETWORK_NOT_AVAILABLE,
            "Cannot setup on device as network connectivity is "
                + "unavailable or is flaky. Gallevo setup requires network connectivity. Try again"
                + " after connecting the device to a reliable network. Contact "
                + "help@sdk-vendor.example if problem persists.");
        // Any status other than 200 or 401, for example 500, is reported as a network problem.
        GallevoHelper.logIfFailed(result);
        return new SetupResult(result);
      }
    }

    // no auth result is available
    GallevoOperationResult result = GallevoOperationResult.createError(
        GallevoErrorCode.INVALID_SDK_KEY,
        "Not a valid sdk key, cannot continue. To get your key, please sign up at "
            + "https://signup.sdk-vendor.example..  If you have already signed up, ensure that you"
            + " are using the SDK key from your account and not the Analytics API key for SDK"
            + " setup.");
    // Reached only when no auth result exists: authentication was not needed but no server config
    // was cached.
    GallevoHelper.logIfFailed(result);
    return new SetupResult(result);
  }

  /**
   * Open a datastore for every database that belongs to another driver id
   *
   * @param context Application context
   * @param key Sdk key
   * @param currentDriverId the current driver id
   * @param credentials AWS credentials
   */
  private void migrateOldDatabases(Context context, SdkKey key, String currentDriverId,
                                   AWSCredentials credentials) {
    // Each database name is mapped back to a driver id. A name that maps to a different driver id
    // gets a datastore built with the same key, executor and credentials, so that driver's stored
    // data is still handled.
    String[] allDatabases = context.databaseList();
    for (String dbName : allDatabases) {
      String driverId = DataPointDatabase.fromDbName(dbName);

      // Names for which fromDbName returns an empty string are not SDK databases for any driver id
      // and are skipped.
      if ("".equals(driverId)) {
        continue;
      }

      if (currentDriverId.equals(driverId)) {
        continue;
      }

      // The datastore is given the executor that teardownInternal shuts down, tying it to this
      // setup's lifetime.
      new LameDuckDatastore(context, key, executorService, driverId, credentials);
    }
  }

  /**
   * Delivery order: the callback first, then the package-scoped broadcast, then on success the
   * in-process location broadcasts and the start of drive event listening. This runs on whichever
   * thread finished setup.
   */
  private void notifySetupResult(final Context context, final GallevoOperationCallback callback,
                                 final SetupResult setupResult) {
    if (null != callback) {
      callback.onCompletion(setupResult.result);
    }

    // The action is prefixed with the host package, for example
    // "com.example.app.GALLEVO.SETUP_SUCCESS", so each app only matches its own setup result.
    String broadcastAction = context.getPackageName();
    if (setupResult.result.isSuccess()) {
      broadcastAction += ".GALLEVO.SETUP_SUCCESS";
    } else {
      broadcastAction += ".GALLEVO.SETUP_FAILURE";
    }

    Intent intent = new Intent(broadcastAction);
    // Sent with sendBroadcast, so receivers outside the process can match the action too.
    context.sendBroadcast(intent);

    // The success extras go through LocalBroadcastManager, reaching only receivers in this
    // process.
    if (setupResult.result.isSuccess()) {
      // send current location status on setup success
      LocalBroadcastManager bm = LocalBroadcastManager.getInstance(appContext);
      Intent i = new Intent("kLocationSettingsChanged");
      bm.sendBroadcast(i);

      // The permission state is broadcast only where runtime permissions apply; otherwise no
      // kLocationPermissionChanged intent is sent.
      if (Environment.hasRuntimePermissions()) {
        boolean grantedPermission = Environment
            .checkPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent1 = new Intent("kLocationPermissionChanged");
        intent1.putExtra("kLocationPermissionState", grantedPermission);
        bm.sendBroadcast(intent1);
      }

      // Drive events are listened for only after the callback and broadcasts have gone out.
      driveDetector.listenForDriveEvents();
    }
  }

  /**
   * Passes the notification id and notification to GallevoService as intent extras; the service
   * acts on them.
   */
  public synchronized GallevoOperationResult startForeground(int notificationId,
                                                              Notification foregroundNotification) {
    if (!isSetup()) {
      GallevoOperationResult result = GallevoOperationResult
          .createError(GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call startForeground before setup.");
      GallevoHelper.logIfFailed(result);
      return result;
    }

    Intent intent = new Intent(appContext, GallevoService.class);
    intent.putExtra("foreground_notification_id", notificationId);
    intent.putExtra("foreground_notification", foregroundNotification);
    appContext.startService(intent);
    SdkLogger.debug("GallevoImpl: Started foreground service");
    return GallevoOperationResult.createSuccess();
  }

  /**
   * Uses startService with a stop flag rather than stopService, so the service keeps running and
   * only leaves the foreground.
   */
  public synchronized GallevoOperationResult stopForeground(boolean removeNotification) {
    if (!isSetup()) {
      GallevoOperationResult result = GallevoOperationResult
          .createError(GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call stopForeground before setup.");
      GallevoHelper.logIfFailed(result);
      return result;
    }

    Intent intent = new Intent(appContext, GallevoService.class);
    intent.putExtra("should_stop_foreground_service", true);
    intent.putExtra("should_remove_notification", removeNotification);
    appContext.startService(intent);
    SdkLogger.debug("GallevoImpl: Stopped foreground service");
    return GallevoOperationResult.createSuccess();
  }

  /**
   * Teardown asynchronously based on if the calling thread is main thread or not.
   *
   * @param callback callback object callback for teardown operation.
   */
  private synchronized void teardown(final GallevoOperationCallback callback) {
    // From the main thread, teardown runs later on the AsyncTask worker; that thread takes the
    // lock again in teardownNow after this method has released it.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      new TeardownTask(callback).execute();
    } else {
      // Off the main thread, teardown and the callback both run on the caller's thread before
      // returning.
      GallevoOperationResult result = teardownNow();
      invokeCallback(callback, result);
    }
  }

  /**
   * Teardown immediately
   *
   * @return GallevoOperationResult return if the teardown was successful or not.
   */
  private synchronized GallevoOperationResult teardownNow() {
    // Already torn down counts as success, and the stored preferences are left untouched.
    if (!isSetup()) {
      SdkLogger.debug("Calling teardown: SDK not setup or already torn down.");
      return GallevoOperationResult.createSuccess();
    }
    SdkLogForwarder.forwardSdkLog(
        SdkLog.newSdkLog(SdkLog.LogLevel.INFO, "SDK teardown", this.getClass().getSimpleName(),
            "teardown"));

    // The components are released first. Then the alarm is canceled by AUTO_OFF with no manual
    // drive, the service is stopped, and the stored preferences are cleared.
    teardownInternal();

    updateDetectionService(GallevoDriveDetectionMode.AUTO_OFF, false);
    Intent intent = new Intent(appContext, GallevoService.class);
    appContext.stopService(intent);

    // Remove all stored configuration.
    settings.clear();
    // The field stays null until the next successful setup assigns it; methods that read it check
    // isSetup first.
    settings = null;

    SdkLogger.info("Gallevo is torn down.");
    return GallevoOperationResult.createSuccess();
  }

  /**
   * AsyncTask for teardown task.
   */
  private final class TeardownTask extends AsyncTask<Void, Void, GallevoOperationResult> {

    private GallevoOperationCallback callback;

    public TeardownTask(GallevoOperationCallback callback) {
      this.callback = callback;
    }

    @Override
    protected GallevoOperationResult doInBackground(Void... args) {
      // Runs on the worker thread and takes the controller's lock inside teardownNow.
      return SdkController.this.teardownNow();
    }

    @Override
    protected void onPostExecute(GallevoOperationResult result) {
      // Delivers the result on the main thread.
      invokeCallback(callback, result);
    }
  }

  /**
   * Invoke callback only if not null.
   *
   * @param callback callback to invoke
   * @param result result to send to callback
   */
  private static void invokeCallback(final GallevoOperationCallback callback,
                                     final GallevoOperationResult result) {
    // A null callback is allowed, so teardown can run without notifying anyone.
    if (callback != null) {
      callback.onCompletion(result);
    }
  }

  /**
   * Tearsdown the SDK without taking a lock
   */
  private void teardownInternal() {
    // Not synchronized itself; every caller (teardownNow, setupInternal and doSetup) already holds
    // the controller's lock. Unlike teardownNow, it leaves the stored preferences in place.
    if (!isSetup()) {
      SdkLogger.debug("Calling teardownInternal: SDK not setup or already torn down.");
      return;
    }

    // Cleared before the fields are nulled, so isSetup is false from the start of release.
    setupDone = false;
    uploadManager.cancelPeriodicUpload();
    uploadManager = null;
    driveDetector.stop();
    driveDetector = null;
    locationStateReceiver.unregister(appContext);
    locationStateReceiver = null;
    // The database is flushed and shut down while the executor it was built with is still running;
    // the executor is shut down last because every other component uses it.
    dataSink.flushIfNeeded(true);
    dataSink.shutdown();
    dataSink = null;
    executorService.shutdownNow();
    executorService = null;

    // SdkPreferences.reset runs after the components are released.
    SdkPreferences.reset();
  }

  public synchronized GallevoOperationResult setGallevoDriveDetectionMode(
      final GallevoDriveDetectionMode mode) {
    if (!isSetup()) {
      GallevoOperationResult result = GallevoOperationResult
          .createError(GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call setGallevoDriveDetectionMode before setup.");
      GallevoHelper.logIfFailed(result);
      return result;
    }

    SdkLogger.debug("Setting driveDetectionMode to %s", mode.name());
    driveDetector.setDetectionMode(mode);
    updateDetectionService(mode, driveDetector.getActiveDrive() != null);

    GallevoConfiguration gallevoConfiguration = getGallevoConfiguration();
    // Stored configuration missing while set up is reported as an SDK error, and the mode is not
    // saved.
    if (gallevoConfiguration == null) {
      GallevoOperationResult result = GallevoOperationResult
          .createError(GallevoErrorCode.GALLEVO_SDK_ERROR, "Something bad happened. Gallevo SDK"
              + " is in inconsistent state. Contact help@sdk-vendor.example if problem persists.");
      GallevoHelper.logIfFailed(result);
      return result;
    }
    gallevoConfiguration.setDriveDetectionMode(mode);
    settings.saveConfiguration(gallevoConfiguration);
    return GallevoOperationResult.createSuccess();
  }

  /**
   * Start recording a manual drive
   *
   * @param trackingId tracking id of the drive
   * @return operation result if manual drive started successfully
   */
  public synchronized GallevoOperationResult startDrive(String trackingId) {
    // Validation follows the same order as the driver id checks, and success is returned even when
    // no drive detector exists.
    if (!isSetup()) {
      GallevoOperationResult result = GallevoOperationResult
          .createError(GallevoErrorCode.SDK_NOT_SETUP, "Cannot call startDrive before setup.");
      GallevoHelper.logIfFailed(result);
      return result;
    }

    GallevoOperationResult result;
    if (null == trackingId || "".equals(trackingId)) {
      result = GallevoOperationResult
          .createError(GallevoErrorCode.INVALID_TRACKING_ID,
              "Tracking id of a drive cannot be null or empty.");
      GallevoHelper.logIfFailed(result);
    } else if (!GallevoHelper.isValidInputParameter(trackingId)) {
      result = GallevoOperationResult.createError(GallevoErrorCode.INVALID_TRACKING_ID,
          "Not a " + "valid tracking id. Please look at Gallevo.isValidInputParameter(String) "
              + "for list of disallowed characters in tracking id.");
      GallevoHelper.logIfFailed(result);
    } else {
      // Ids longer than 64 characters are cut to the first 64; stopDrive cuts the same way, so
      // passing the same long id to both still matches.
      trackingId = trackingId.substring(0, Math.min(trackingId.length(), 64));

      if (driveDetector != null) {
        String existingTrackingId = settings.getTrackingId();
        // A different tracking id stops the running manual drive first. The same id does not stop
        // it, and startManualDrive is called again with that id.
        if (existingTrackingId != null && !existingTrackingId.equals(trackingId)) {
          this.stopDrive(existingTrackingId);
        }

        driveDetector.startManualDrive(trackingId);
        // A manual drive is running, so the alarm is set whatever the detection mode.
        updateDetectionService(settings.getConfiguration().getGallevoDriveDetectionMode(), true);

        // The stored tracking id is what stopDrive() without arguments and the id check in
        // stopDrive(String) read.
        settings.setTrackingId(trackingId);
        SdkLogger.debug("Starting drive with tracking id : " + trackingId);
      }
      result = GallevoOperationResult.createSuccess();
    }
    return result;
  }

  /**
   * Stop recording a manual drive.
   */
  public synchronized GallevoOperationResult stopDrive() {
    // Stops the stored manual drive, if any, through stopDrive(String), and returns success even
    // when no drive was started.
    if (!isSetup()) {
      GallevoOperationResult result = GallevoOperationResult
          .createError(GallevoErrorCode.SDK_NOT_SETUP, "Cannot call stopDrive before setup.");
      GallevoHelper.logIfFailed(result);
      return result;
    }

    if (driveDetector != null) {
      String trackingId = settings.getTrackingId();
      if (trackingId != null && !"".equals(trackingId)) {
        stopDrive(trackingId);
      }
    }
    return GallevoOperationResult.createSuccess();
  }

  /**
   * Stop recording drive for the specified trackingId if it matches the one sent in startDrive.
   *
   * @param trackingId id of the drive that's to be stopped
   * @return GallevoOperationResult
   */
  public synchronized GallevoOperationResult stopDrive(String trackingId) {
    // Only an id that matches the stored one after truncation stops the drive; a mismatch returns
    // an error and leaves the drive running.
    if (!isSetup()) {
      GallevoOperationResult result = GallevoOperationResult
          .createError(GallevoErrorCode.SDK_NOT_SETUP, "Cannot call stopDrive before setup.");
      GallevoHelper.logIfFailed(result);
      return result;
    }

    GallevoOperationResult result;
    if (null == trackingId || "".equals(trackingId)) {
      result = GallevoOperationResult
          .createError(GallevoErrorCode.INVALID_TRACKING_ID,
              "Tracking id of a drive cannot be null or empty.");
      GallevoHelper.logIfFailed(result);
    } else {
      trackingId = trackingId.substring(0, Math.min(trackingId.length(), 64));
      if (driveDetector != null) {
        String existingId = settings.getTrackingId();
        if (existingId == null || !existingId.equals(trackingId)) {
          result = GallevoOperationResult.createError(GallevoErrorCode.INVALID_TRACKING_ID,
              "Tracking Id sent to stopDrive does not match the trackingId sent to startDrive. This"
                  + " is a no-op.");
          GallevoHelper.logIfFailed(result);
          return result;
        }

        driveDetector.stopManualDrive();
        // With the manual drive stopped, the alarm stays set only for AUTO_ON.
        updateDetectionService(settings.getConfiguration().getGallevoDriveDetectionMode(), false);
        SdkLogger.debug("Stopping manual drive");
        settings.setTrackingId(null);
      }
      result = GallevoOperationResult.createSuccess();
    }
    return result;
  }

  /**
   * Start a Gallevo session
   *
   * @param sessionId a unique string to identify the session
   * @return GallevoOperationResult
   */
  public synchronized GallevoOperationResult startSession(String sessionId) {
    // Validates and truncates like startDrive, but only stores the id in the preferences; the trip
    // manager is not called.
    if (!isSetup()) {
      GallevoOperationResult result = GallevoOperationResult
          .createError(GallevoErrorCode.SDK_NOT_SETUP, "Cannot call startSession before setup.");
      GallevoHelper.logIfFailed(result);
      return result;
    }
    GallevoOperationResult result;
    if (null == sessionId || "".equals(sessionId)) {
      result = GallevoOperationResult
          .createError(GallevoErrorCode.INVALID_SESSION_ID, "Session id cannot be null or empty.");
      GallevoHelper.logIfFailed(result);
    } else if (!GallevoHelper.isValidInputParameter(sessionId)) {
      result = GallevoOperationResult.createError(GallevoErrorCode.INVALID_SESSION_ID,
          "Not a " + "valid session id. Please look at Gallevo.isValidInputParameter(String) "
              + "for list of disallowed characters in session id.");
      GallevoHelper.logIfFailed(result);
    } else {
      sessionId = sessionId.substring(0, Math.min(sessionId.length(), 64));
      if (driveDetector != null) {
        SdkLogger.debug("Starting session with id : " + sessionId);
        settings.setSessionId(sessionId);
      }
      result = GallevoOperationResult.createSuccess();
    }
    return result;
  }

  /**
   * Stop the current session
   *
   * @return GallevoOperationResult
   */
  public synchronized GallevoOperationResult stopSession() {
    // Clears the stored session id, and returns success even when none was set.
    if (!isSetup()) {
      GallevoOperationResult result = GallevoOperationResult
          .createError(GallevoErrorCode.SDK_NOT_SETUP, "Cannot call stopSession before setup.");
      GallevoHelper.logIfFailed(result);
      return result;
    }
    if (driveDetector != null) {
      SdkLogger.debug("Stopping session");
      settings.setSessionId(null);
    }
    return GallevoOperationResult.createSuccess();
  }

  /**
   * Synchronized, and also called from methods that already hold the lock, which works because
   * Java monitors are reentrant.
   */
  public synchronized boolean isSetup() {
    return setupDone;
  }

  public synchronized GallevoOperationResult successResult() {
    return GallevoOperationResult.createSuccess();
  }

  /**
   * Send a debug report to Gallevo.
   *
   * @return GallevoOperationResult
   */
  public synchronized GallevoOperationResult sendDebugReport() {
    // Records the request time in the preferences, then asks the upload scheduler for an upload.
    if (!isSetup()) {
      GallevoOperationResult result = GallevoOperationResult.createError(
          GallevoErrorCode.SDK_NOT_SETUP,
          "Cannot call send debug report before setup.");
      return result;
    }

    long timestamp = new Date().getTime();

    SdkPreferences preferences = SdkPreferences.getInstance(appContext);
    preferences.setDebugTimestamp(timestamp);
    uploadManager.scheduleUpload();

    return GallevoOperationResult.createSuccess();
  }

  /**
   * Wipe out all SDK data.
   *
   * @return GallevoOperationResult
   */
  public static synchronized GallevoOperationResult wipeOut(Context context) {
    SdkPreferences.getInstance(context.getApplicationContext()).clear();
    String[] allDatabases = context.getApplicationContext().databaseList();
    for (String dbName : allDatabases) {
      if (dbName.startsWith("com.gallevo.sdk.db.")) {
        context.getApplicationContext().deleteDatabase(dbName);
      }
    }
    return GallevoOperationResult.createSuccess();
  }

  public synchronized GallevoOperationResult triggerMockAccident(
      final GallevoAccidentConfidence confidence) {
    GallevoOperationResult result = null;
    // isSetup is checked before getActiveDrive, so driveDetector is never read while it is null.
    if (!isSetup()) {
      result = GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP,
          "Cannot trigger mock accident before setup.");
    } else if (driveDetector.getActiveDrive() == null) {
      result = GallevoOperationResult.createError(GallevoErrorCode.MOCK_ACCIDENT_ERROR,
          "No trip in progress.");
    }

    if (result != null) {
      // error with trigerring mock accident
      GallevoHelper.logIfFailed(result);
      return result;
    }

    SdkLogger.debug("Trigerring mock accident with confidence %s", confidence.name());

    long timestamp = new Date().getTime();

    // The mock accident is placed at the last GPS fix of the active drive; without one, the call
    // fails.
    GPS previousLocation = driveDetector.getActiveDrive().lastGps;
    if (previousLocation == null) {
      result = GallevoOperationResult.createError(GallevoErrorCode.MOCK_ACCIDENT_ERROR,
          "No GPS " + "points found. Ensure that High accuracy mode is enabled in Location "
              + "Settings on this device.");
      GallevoHelper.logIfFailed(result);
      return result;
    }

    JSONObject additionalInfo = new JSONObject();
    HashMap<String, Double> accelerations = new HashMap<String, Double>();

    GPS invalidLocation = new GPS();
    invalidLocation.latitude = -1.0;
    invalidLocation.longitude = -1.0;

    // Builds the accident info from the current time, the last fix, the requested confidence and
    // the trip's start time. The report then gets an empty JSON object, an empty acceleration map,
    // the value -1.0 and a location of -1.0, -1.0.
    AccidentInfo accidentInfo =
        AccidentDetector.buildAccidentInfo(timestamp, previousLocation, confidence,
            driveDetector.getActiveDrive().trip.timestamp, settings);
    AccidentReport report =
        AccidentDetector.createAccidentRecord(additionalInfo.toString(), accidentInfo,
            accelerations, -1.0, invalidLocation, "Fake Accident");

    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
        .getInstance(appContext);
    // A new AccidentDetector handles the report as a detected Accident event, writing through the
    // current database and local broadcasts.
    AccidentDetector mockAccidentDetector = new AccidentDetector(appContext, dataSink,
        localBroadcastManager, additionalInfo,
        driveDetector.getActiveDrive().trip.timestamp);
    mockAccidentDetector.onAccidentDetected(report, ZDREventType.Accident);
    return GallevoOperationResult.createSuccess();
  }

  /**
   * Reads the stored configuration on each call; before setup or after teardown it returns null.
   */
  public synchronized GallevoConfiguration getGallevoConfiguration() {
    if (!isSetup()) {
      return null;
    } else {
      return settings.getConfiguration();
    }
  }

  /**
   * Returns null unless set up with an active drive. The drive id is the start time in
   * milliseconds as a decimal string: a start time of 5000 gives "5000".
   */
  public synchronized ActiveDriveInfo getActiveDriveInfo() {
    ActiveDriveInfo activeDriveInfo = null;
    TripRecorder activeDrive;
    if (isSetup() && driveDetector != null && null != (activeDrive =
        driveDetector.getActiveDrive())) {

      activeDriveInfo = new ActiveDriveInfo();
      activeDriveInfo.startTimeMillis = activeDrive.trip.timestamp;
      activeDriveInfo.driveId = Long.valueOf(activeDriveInfo.startTimeMillis).toString();
      activeDriveInfo.distanceMeters = activeDrive.distance;
      activeDriveInfo.sessionId = TripUtils.nullIfEmpty(activeDrive.trip.sessionId);
      activeDriveInfo.trackingId = TripUtils.nullIfEmpty(activeDrive.trip.trackingId);

      GPS currentGPS = activeDrive.lastGps;
      if (currentGPS != null) {
        activeDriveInfo.currentLocation = new LocationPoint(currentGPS.latitude,
            currentGPS.longitude);
      } else {
        activeDriveInfo.currentLocation = null;
      }

      // Without a fix the time stays 0, so the age check below always reports no speed.
      long lastGpsTime = 0;
      if (null != activeDrive.lastGps) {
        lastGpsTime = activeDrive.lastGps.timestamp;
      }

      long currentTime = new Date().getTime();
      // A fix older than 30000 ms (30 seconds) gives speed -1. For example, a fix 12 seconds old
      // returns the smoothed speed, while one 45 seconds old returns -1.
      if (currentTime - lastGpsTime > 30000) {
        activeDriveInfo.currentSpeed = -1;
      } else {
        activeDriveInfo.currentSpeed = activeDrive.speedTracker.getSmoothedSpeed();
      }
    }
    return activeDriveInfo;
  }

  /**
   * Gets the current gallevo state
   */
  public synchronized GallevoState getGallevoState() {
    // Null before setup; otherwise a new snapshot of configuration, foreground state and whether a
    // drive is active.
    if (!isSetup()) {
      return null;
    } else {
      GallevoState state = new GallevoState();
      state.gallevoConfiguration = getGallevoConfiguration();

      SdkPreferences preferences = SdkPreferences.getInstance(appContext);
      state.isForegroundService = preferences.isForegroundService();
      state.isDriveInProgress = driveDetector != null
          && driveDetector.getActiveDrive() != null;

      return state;
    }
  }

  /**
   * Get the drive detector instance.
   *
   * @return instance of {@link TripManager}
   */
  public synchronized TripManager getDriveDetector() {
    // Null whenever the controller is not set up.
    return driveDetector;
  }

  /**
   * Not synchronized; every caller already holds the lock. The alarm is set while a manual drive
   * runs or the mode is AUTO_ON, and canceled in every other case.
   */
  private void updateDetectionService(final GallevoDriveDetectionMode mode,
                                      final boolean manualDriveRunning) {
    WakeupAlarmManager wakeupAlarmManager = WakeupAlarmManager.getInstance(appContext);
    if (manualDriveRunning || mode == GallevoDriveDetectionMode.AUTO_ON) {
      wakeupAlarmManager.setAlarm(appContext);
    } else {
      wakeupAlarmManager.cancelAlarm(appContext);
    }
  }

  /**
   * Null whenever the controller is not set up.
   */
  public synchronized DataPointDatabase getDataSink() {
    return dataSink;
  }
}
