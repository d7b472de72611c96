package com.lordedex.platform.helper;

import android.content.Context;

public final class SharedTypefaceProvider extends TypefaceProvider {
    
    private static SharedTypefaceProvider instance;
    
    private Context appContext;
    
    private SharedTypefaceProvider(Context context) {
        appContext = context;
    }
    
    /**
     * The application context is kept rather than the one passed in, so the single instance never
     * pins an Activity.
     */
    public static SharedTypefaceProvider getInstance(Context context_) {
        if (instance == null) {
            // Suspend view-change notifications while the singleton is built
            org.androidannotations.api.view.OnViewChangedNotifier id_ = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
            instance = new SharedTypefaceProvider(context_.getApplicationContext());
            // Sets the inherited context before the instance is returned, so loadTypeface can run
            // right away.
            instance.attachContext();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(id_);
        }
        return instance;
    }

    private void attachContext() {
        context = appContext;
        init();
    }

}
