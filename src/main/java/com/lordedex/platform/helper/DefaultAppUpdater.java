/*
 * Factory-built AppUpdater that stores the given context in the inherited context field during
 * construction, so its dialogs and intents have one to use.
 */
package com.lordedex.platform.helper;

import android.content.Context;

public final class DefaultAppUpdater extends AppUpdater {
    
    private Context appContext;
    
    private DefaultAppUpdater(Context context) {
        appContext = context;
        bindContext();
    }
    
    public static DefaultAppUpdater create(Context context) {
        return new DefaultAppUpdater(context);
    }
    
    private void bindContext() {
        context = appContext;
    }

}
