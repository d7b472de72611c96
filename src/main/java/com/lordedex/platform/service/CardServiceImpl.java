/*
 * Builds a CardService ready for use. The private constructor keeps the context, and init fills
 * the inherited prefs, application and shared RestClient fields before running setup; create
 * returns a new instance on each call.
 */
package com.lordedex.platform.service;

import android.content.Context;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;

public final class CardServiceImpl extends CardService {
    private Context context;

    private CardServiceImpl(Context context) {
        this.context = context;
        init();
    }

    public static CardServiceImpl create(Context context) {
        return new CardServiceImpl(context);
    }

    private void init() {
        authPrefs = new AuthPrefs(context);
        settingsPrefs = new SettingsPrefs(context);
        application = MyApplication_.getInstance();
        restClient = RestClientSingleton.getInstance(context);
        setup();
    }
}
