/*
 * Holds two checks on the location stack: one attaches a callback that logs any failed Play
 * services call, and one reads the current location and Wi-Fi switches into a
 * GallevoLocationSettingsResult whose error list stays empty when all are on.
 */
package com.gallevo.sdk.utilities;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.gallevo.sdk.GallevoLocationSettingsResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class ResultChecker {

    /**
     * Logs a Play services call that did not succeed, naming the call.
     */
    public static void check(PendingResult<Status> pendingResult, final String operation) {
        // The callback fires later, when the pending call completes, so check returns at once;
        // successes are not logged.
        pendingResult.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (!status.isSuccess()) {
                    SdkLogger.error("%s failed: %d %s", operation, status.getStatusCode(),
                            status.getStatusMessage());
                }
            }
        });
    }

    /**
     * Location on, the GPS provider on and Wi-Fi on (it sharpens the location) are needed.
     */
    public static GallevoLocationSettingsResult checkLocationSettings(Context context) {
        GallevoLocationSettingsResult result = new GallevoLocationSettingsResult();
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // With both providers off only LOCATION_SERVICE_OFF is added, not also GPS_PROVIDER_OFF;
        // with only the network provider on, GPS_PROVIDER_OFF is added.
        if (!gps && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            result.errors.add(GallevoLocationSettingsResult.Error.LOCATION_SERVICE_OFF);
        } else if (!gps) {
            result.errors.add(GallevoLocationSettingsResult.Error.GPS_PROVIDER_OFF);
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is checked on its own, so GPS off with network on and Wi-Fi off gives
        // GPS_PROVIDER_OFF then WIFI_OFF.
        if (!wifiManager.isWifiEnabled()) {
            result.errors.add(GallevoLocationSettingsResult.Error.WIFI_OFF);
        }
        return result;
    }

    private ResultChecker() {
    }
}
