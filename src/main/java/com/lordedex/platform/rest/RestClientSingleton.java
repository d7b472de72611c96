/*
 * Keeps one process-wide RestClient. It is created on the first getInstance call with the
 * application context and filled with the prefs, resources and cache that the RestClient getters
 * rely on.
 */
package com.lordedex.platform.rest;

import android.content.Context;
import android.content.res.Resources;

import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * This provides methods to access rest services for the app
 */
public final class RestClientSingleton extends RestClient {

  private Context appContext;
  private static RestClientSingleton instance;

  private RestClientSingleton(Context context) {
      this.appContext = context;
  }

  public static RestClientSingleton getInstance(Context context) {
    if (instance == null) {
      // Clears the AndroidAnnotations view-change notifier while the instance is built and puts
      // the previous one back afterward.
      OnViewChangedNotifier prevScope = OnViewChangedNotifier.replaceNotifier(null);
      instance = new RestClientSingleton(context.getApplicationContext());
      instance.initialize();
      OnViewChangedNotifier.replaceNotifier(prevScope);
    }

    return instance;
  }

  private void initialize() {
    this.sessionStore = new AuthPrefs(appContext);
    this.busTrackingSettings = new SettingsPrefs(appContext);
    Resources resources = appContext.getResources();
    this.apiEndpoint = resources.getString(R.string.api_endpoint);
    this.appId = resources.getInteger(R.integer.request_id);
    // context must be set before initCache, which reads its cache directory.
    this.context = appContext;
    this.initCache();
  }
}
