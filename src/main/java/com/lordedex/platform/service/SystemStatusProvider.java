package com.lordedex.platform.service;

import android.content.Context;

import com.lordedex.platform.application.MyApplication_;
import com.lordedex.platform.prefs.AuthPrefs;
import com.lordedex.platform.prefs.SettingsPrefs;
import com.lordedex.platform.rest.RestClientSingleton;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Single application-wide instance, created from the application context.
 */
public final class SystemStatusProvider extends SystemStatusListener {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SystemStatusProvider instance;
    private Context context;

    private SystemStatusProvider(Context context) {
        // No Instances Other Than the One STATIC instance
        this.context = context;
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static SystemStatusProvider getInstance(Context context) {
        if (instance == null) {
            // Saves the current view notifier and clears it while the instance is built; the saved
            // one is restored below.
            OnViewChangedNotifier scope = OnViewChangedNotifier.replaceNotifier(null);

            // The application context is held because the instance outlives any single activity.
            instance = new SystemStatusProvider(context.getApplicationContext()); // Use Application ContextParam to prevent leaks
            instance.initServices();

            OnViewChangedNotifier.replaceNotifier(scope);
        }
        return instance;
    }

    private void initServices() {
        // These fields must be set before setup(), which reads settingsPrefs.
        authPrefs = new AuthPrefs(context);
        settingsPrefs = new SettingsPrefs(context);
        application = MyApplication_.getInstance();
        restClient = RestClientSingleton.getInstance(context);
        setup();

        // Superclass's intializes
        super.setup();
    }

    // Nothing of its own: the listener's setup runs once, through super.setup() above.
    @Override
    void setup() {
    }

}
