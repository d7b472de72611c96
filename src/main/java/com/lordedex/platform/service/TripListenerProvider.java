/*
 * Builds a TripListener from a context, filling the preference, application and REST client fields
 * before any setup call. Both setup() and super.setup() reach TripListener's empty setup, so
 * nothing listens until the caller runs subscribe(); create returns a new instance each time.
 */
package com.lordedex.platform.service;

import android.content.Context;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;

public final class TripListenerProvider extends TripListener {

    private Context context;

    private TripListenerProvider(Context context) {
        this.context = context;
        initServices();
    }

    public static TripListenerProvider create(Context context) {
        return new TripListenerProvider(context);
    }

    private void initServices() {
        authPrefs = new AuthPrefs(context);
        settingsPrefs = new SettingsPrefs(context);
        application = MyApplication_.getInstance();
        restClient = RestClientSingleton.getInstance(context);
        setup();

        // Superclass's intializes
        super.setup();
    }
}
