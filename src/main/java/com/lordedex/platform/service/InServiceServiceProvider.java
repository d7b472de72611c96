/*
 * Makes InServiceService instances ready to use: initServices fills the preference, application
 * and REST client fields from the given context first and only then calls setup(), which may need
 * them. Each create call builds a new instance rather than reusing one.
 */
package com.lordedex.platform.service;

import android.content.Context;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;

public final class InServiceServiceProvider extends InServiceService {

    private Context context;

    private InServiceServiceProvider(Context context) {
        this.context = context;
        initServices();
    }

    public static InServiceServiceProvider create(Context context) {
        return new InServiceServiceProvider(context);
    }

    private void initServices() {
        authPrefs = new AuthPrefs(context);
        settingsPrefs = new SettingsPrefs(context);
        application = MyApplication_.getInstance();
        restClient = RestClientSingleton.getInstance(context);

        setup();
    }
}
