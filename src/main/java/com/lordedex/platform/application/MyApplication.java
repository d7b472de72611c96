package com.lordedex.platform.application;

import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.firebase.client.Firebase;
import com.lordedex.platform.util.CacheManager;
import com.lordedex.platform.util.MixpanelTracker;
import com.zplesac.connectionbuddy.a_2;
import com.zplesac.connectionbuddy.b_2;

import io.a.a.a.c;

/**
 * Process-wide setup runs once per application start.
 */
public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // The Firebase context is set before anything else in startup.
        Firebase.setAndroidContext(getApplicationContext());

        // Initialize Crashlytics
        c.a(this, new Crashlytics(), new Answers(), new Beta());

        // Initialize Cache
        CacheManager.getInstance().init(getApplicationContext());

        // Initialize Connectivity
        b_2.a_2 configBuilder = new b_2.a_2(this);
        configBuilder.b(true);
        configBuilder.a(true);
        configBuilder.a(com.zplesac.connectionbuddy.c.c.GOOD);
        configBuilder.c(true);
        // The connectivity configuration is applied here, before any activity registers in
        // onResume.
        a_2.a().a(configBuilder.a());

        // Mixpanel
        MixpanelTracker.init(getApplicationContext());

        // Track
        MixpanelTracker.trackAppLaunched();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

    }

}
