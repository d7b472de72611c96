/*
 * Builds a FeedbackService wired to the app's preferences, application instance and shared REST
 * client. The private constructor stores the context and fills those fields before setup() runs,
 * so setup can rely on them; create returns a fresh instance on every call.
 */
package com.lordedex.platform.service;

import android.content.Context;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;

public final class FeedbackServiceProvider extends FeedbackService {

    private Context context;

    private FeedbackServiceProvider(Context context) {
        this.context = context;
        initServices();
    }

    public static FeedbackServiceProvider create(Context context) {
        return new FeedbackServiceProvider(context);
    }

    private void initServices() {
        authPrefs = new AuthPrefs(context);
        settingsPrefs = new SettingsPrefs(context);
        application = MyApplication_.getInstance();
        restClient = RestClientSingleton.getInstance(context);

        setup();
    }
}
