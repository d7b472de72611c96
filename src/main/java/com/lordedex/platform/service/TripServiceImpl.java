/*
 * Builds a TripService ready for use. The private constructor keeps the context, and init fills
 * the inherited prefs, application and shared RestClient fields before running setup; create
 * returns a new instance on each call.
 */
package com.lordedex.platform.service;

import android.content.Context;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;

public final class TripServiceImpl extends TripService {
    private Context context;

    private TripServiceImpl(Context context) {
        this.context = context;
        init();
    }

    public static TripServiceImpl create(Context context) {
        return new TripServiceImpl(context);
    }

    private void init() {
        authPrefs = new AuthPrefs(context);
        settingsPrefs = new SettingsPrefs(context);
        application = MyApplication_.getInstance();
        restClient = RestClientSingleton.getInstance(context);
        setup();
    }
}
