/*
 * Keeps one process-wide TypefaceProvider built from the application context, so the stored
 * context does not keep an activity alive.
 */
package com.lordedex.platform.helper;

import android.content.Context;

public final class SharedTypefaceProvider extends TypefaceProvider {
    
    private static SharedTypefaceProvider instance;
    
    private Context appContext;
    
    private SharedTypefaceProvider(Context context) {
        appContext = context;
    }
    
    public static SharedTypefaceProvider getInstance(Context context) {
        if (instance == null) {
            // Suspend view-change notifications while the singleton is built
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
            // Only the first caller's context is used; later calls return the same instance
            // whatever context they pass.
            instance = new SharedTypefaceProvider(context.getApplicationContext());
            // Must run before the instance is returned, because loadTypeface reads the inherited
            // context field that this sets.
            instance.attachContext();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void attachContext() {
        context = appContext;
        init();
    }

}
