package com.gallevo.sdk.database;

import android.content.Context;

import com.amazonaws.auth.AWSCredentials;
import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.Driver;
import com.gallevo.sdk.data.SdkKey;
import com.gallevo.sdk.data.SdkSettings;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.upload.DataPointFetcher;
import com.gallevo.sdk.upload.SqsUploader;
import com.gallevo.sdk.upload.UploadScheduler;
import com.gallevo.sdk.utilities.SdkLogger;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for cleaning up a lame-duck datastore of a driver.
 * The datastore is deleted once there is no unsent data left in it.
 */
public final class LameDuckDatastore {

  /** Android's Application Context instance. */
  private Context context;

  /** Datastore manager for this DB instance. */
  private DataPointDatabase database;

  /** Uploader to upload data to server. */
  private UploadScheduler uploader;

  /** Used to cancel lame-duck cleanup task when its done */
  private ScheduledFuture<?> cleanupFuture;

  /** Driver ID */
  private String driverId;

  /**
   * Creates an instance of datastore.
   *
   * @param context        Android context.
   * @param sdkKey         SDK API Key.
   * @param executorService Executor service to schedule upload jobs.
   * @param driverId Driver Id for this instance of datastore
   * @param credentials AWSCredentials to access SQS uploader
   */
  public LameDuckDatastore(
        Context context,
        SdkKey sdkKey,
        ScheduledExecutorService executorService,
        String driverId,
        AWSCredentials credentials) {

    this.context = context;
    this.database = new DataPointDatabase(context, executorService, driverId);
    this.driverId = driverId;

    SdkLogger.debug("Started lameduck datastore for " + driverId);

    // Create the uploader
    // TODO: Eliminate upload scheduler dependency from data point database.
    // These two classes need to be decoupled.
    final List<Driver> driverProfileList = database.getDataPoints(Driver.class, 0,
        new Date().getTime(), 1);

    // A driver profile is needed to build the uploader. With no Driver point, no uploader or
    // cleanup task is created, and the database stays open without further checks.
    if (!driverProfileList.isEmpty()) {
      Driver driver = driverProfileList.get(0);
      // The uploader is built from the first Driver point returned for the range 0..now, with a
      // limit of one.
      SqsUploader sqsUploader = new SqsUploader(
          driver.applicationId,
          driverId,
          driver.userId,
          sdkKey.uploadId,
          credentials);

      this.uploader = new UploadScheduler(context, sqsUploader, executorService,
          driverId, database);

      SdkPreferences sdkPreferences = SdkPreferences.getInstance(context);
      // The first check runs one minute after construction. Later checks wait the configured
      // number of minutes after each run ends, so two checks never overlap.
      SdkSettings settings = sdkPreferences.getSdkConfig().getSettings();

      // Periodic lame-duck checks
      cleanupFuture = executorService.scheduleWithFixedDelay(
          new LameDuckCheck(sdkPreferences), /* Delay */ 1,
          /* Period */ settings.checkLameDuckDatabaseIntervalInminutes, TimeUnit.MINUTES);
    }
  }

  /**
   * Class that periodically checks if lameduck DB has any unsent data, and deletes the DB when
   * there is no data unsent.
   */
  private final class LameDuckCheck implements Runnable {

    private SdkPreferences prefs;

    public LameDuckCheck(SdkPreferences sdkPrefs) {
      prefs = sdkPrefs;
    }

    @Override
    public final void run() {
      ClientSnapshot clientSnapshot = database.getClientSnapshot();
      long currentTimestamp = new Date().getTime();

      SdkSettings settings = prefs.getSdkConfig().getSettings();

      // The database counts as drained until any uploadable type still has a point past its upload
      // watermark.
      boolean lamedDucked = true;
      DataPointFetcher fetcher = new DataPointFetcher(database);
      for (ZDRDataType dataType : settings.uploadDataTypes) {
        long uploadWatermark = clientSnapshot.getUploadWatermark(dataType);
        // Adding one skips the point at the watermark itself, which is already uploaded. A limit
        // of one is enough because only existence matters.
        List<?> dataPoints = fetcher.fetchDataPoints(
              dataType, uploadWatermark + 1, currentTimestamp, 1, settings.summaryOnly);
        if (!dataPoints.isEmpty()) {
          lamedDucked = false;
          break;
        }
      }

      if (lamedDucked) {
        // Stop the flush and the periodic upload before closing, so no scheduled job touches a
        // closed database.
        database.cancelFlush();
        uploader.cancelPeriodicUpload();

        // The path is read while the database is still open, for the log message.
        String dbPath = database.getDatabase().getPath();
        database.close();
        SdkLogger.debug("Deleting DB: " + dbPath);

        String dbName = DataPointDatabase.toDbName(driverId);
        boolean success = context.deleteDatabase(dbName);
        if (!success) {
          RuntimeException exception = new RuntimeException(
                "Could not delete lame-duck DB: " + dbPath + " driverId: " + driverId);
        }
        // This runs inside the scheduled task itself, so cancelling here stops any further checks
        // after this one.
        cleanupFuture.cancel(true);
      }
    }
  }
}
