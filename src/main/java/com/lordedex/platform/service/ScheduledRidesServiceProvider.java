/*
 * Produces ScheduledRidesService instances bound to a context: the context is stored, then
 * initServices creates the auth and settings preferences, takes the application and REST client
 * instances, and calls setup() last so it sees them all. Every create call returns a separate
 * instance.
 */
package com.lordedex.platform.service;

import android.content.Context;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;

public final class ScheduledRidesServiceProvider extends ScheduledRidesService {

    private Context context;

    private ScheduledRidesServiceProvider(Context context) {
        this.context = context;
        initServices();
    }

    public static ScheduledRidesServiceProvider create(Context context) {
        return new ScheduledRidesServiceProvider(context);
    }

    private void initServices() {

        authPrefs = new AuthPrefs(context);
        settingsPrefs = new SettingsPrefs(context);
        application = MyApplication_.getInstance();
        restClient = RestClientSingleton.getInstance(context);

        setup();
    }

}
