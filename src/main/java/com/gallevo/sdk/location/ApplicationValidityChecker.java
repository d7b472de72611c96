/*
 * Re-authenticates the SDK on a daily schedule and acts on the server's answer. scheduleDailyCheck
 * takes its first delay from the last successful authentication stored in SdkPreferences, then
 * repeats the checker every 24 hours on the given executor. Each run calls
 * GallevoHelper.authenticateSdk. A 401 tears the SDK down on the main thread, any other non-200
 * code is only logged, and a 200 is passed to SdkPreferences.onAuthResponse.
 */
package com.gallevo.sdk.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.database.SdkPreferences;
import com.gallevo.sdk.utilities.AuthResult;
import com.gallevo.sdk.utilities.SdkLogger;
import com.gallevo.sdk.utilities.GallevoHelper;

import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ApplicationValidityChecker implements Runnable {

  private Context                   context;
  private String                    installationId;
  private GallevoConfiguration     configuration;

  public static void scheduleDailyCheck(ScheduledExecutorService scheduledExecutorService,
                                        SdkPreferences preferences,
                                        ApplicationValidityChecker validityChecker) {
    Long lastAuthSuccess = preferences.getLastAuthSuccess();
    long now = new Date().getTime();
    // With no recorded success the baseline is the current time, so the first check is a full day
    // away.
    long authSuccessCriteria = lastAuthSuccess == null
        ? now
        : lastAuthSuccess;
    // Example: a last success 20 hours ago gives 4 hours. One 30 hours ago gives minus 6 hours,
    // which the next line clamps to 0, so the check runs immediately.
    long nextRunDuration =
        authSuccessCriteria
            + DateUtils.DAY_IN_MILLIS
            - now;
    nextRunDuration = Math.max(nextRunDuration, 0L);
    // The min caps the initial delay at one day, for example when the stored timestamp lies in the
    // future. A fixed delay counts each day from the end of the previous run, so a slow
    // authentication pushes later runs back.
    scheduledExecutorService.scheduleWithFixedDelay(
        validityChecker,
        Math.min(DateUtils.DAY_IN_MILLIS, nextRunDuration),
        DateUtils.DAY_IN_MILLIS,
        TimeUnit.MILLISECONDS);
  }

  public ApplicationValidityChecker(Context context,
                                    GallevoConfiguration configuration,
                                    String installationId) {
    this.context = context;
    this.configuration = configuration;
    this.installationId = installationId;
  }

  @Override
  public final void run() {
    // The status code of this result selects one of three branches.
    AuthResult authResult = GallevoHelper.authenticateSdk(configuration, installationId);
    if (authResult.statusCode == 401) {
      // Teardown is posted to the main looper instead of running on the executor thread that
      // performed the check.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public final void run() {
          Gallevo.teardown(new GallevoOperationCallback() {
            @Override
            public final void onCompletion(GallevoOperationResult result) {
              // do nothing
            }
          });
        }
      });
    } else if (authResult.statusCode != 200) {
      SdkLogger.debug(authResult.statusCode + " error checking application validity");
    } else {
      SdkLogger.debug("Application is still valid.");
      // Only a 200 response reaches the preferences store.
      SdkPreferences.getInstance(context).onAuthResponse(authResult);
    }
  }
}
