/*
 * Starts the process-wide libraries once, before any activity runs: Firebase, Fabric crash
 * reporting, the cache, connectivity monitoring and Mixpanel analytics. It then enables AppCompat
 * vector drawables from resources.
 */
package com.lordedex.platform.application;

import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.firebase.client.Firebase;
import com.lordedex.platform.util.CacheManager;
import com.lordedex.platform.util.MixpanelTracker;
import com.zplesac.connectionbuddy.ConnectionBuddy;
import com.zplesac.connectionbuddy.ConnectionBuddyConfiguration;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Firebase.setAndroidContext(getApplicationContext());

        // Initialize Crashlytics
        Fabric.with(this, new Crashlytics(), new Answers(), new Beta());

        // Initialize Cache
        CacheManager.getInstance().init(getApplicationContext());

        // Initialize Connectivity
        ConnectionBuddyConfiguration.Builder configBuilder = new ConnectionBuddyConfiguration.Builder(this);
        // Both Wi-Fi and mobile network changes are watched, with notify-immediately on and a
        // minimum strength of GOOD. ConnectionBuddy is initialized here, ahead of the
        // registerForConnectivityEvents call each activity makes in onResume.
        configBuilder.registerForWiFiChanges(true);
        configBuilder.registerForMobileNetworkChanges(true);
        configBuilder.setMinimumSignalStrength(com.zplesac.connectionbuddy.models.ConnectivityStrength.GOOD);
        configBuilder.setNotifyImmediately(true);
        ConnectionBuddy.getInstance().init(configBuilder.build());

        // Mixpanel
        MixpanelTracker.init(getApplicationContext());

        // Track
        MixpanelTracker.trackAppLaunched();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

    }

}
