/*
 * Creates a ServiceRegionService from a context. The constructor keeps the context and at once
 * runs initServices, which assigns the preference objects, application and REST client inherited
 * from BaseService before calling setup(); reordering these would let setup run with unset fields.
 * create never reuses instances.
 */
package com.lordedex.platform.service;

import android.content.Context;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;

public final class ServiceRegionServiceProvider extends ServiceRegionService {

    private Context context;

    private ServiceRegionServiceProvider(Context context) {
        this.context = context;
        initServices();
    }

    public static ServiceRegionServiceProvider create(Context context) {
        return new ServiceRegionServiceProvider(context);
    }

    private void initServices() {
        authPrefs = new AuthPrefs(context);
        settingsPrefs = new SettingsPrefs(context);
        application = MyApplication_.getInstance();
        restClient = RestClientSingleton.getInstance(context);

        setup();
    }
}
