/*
 * Keeps the running application in a static field for getInstance, set in onCreate before the base
 * setup runs.
 */
package com.lordedex.platform.application;

public final class MyApplication_ extends MyApplication {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Assigned first, so getInstance is non-null during MyApplication.onCreate; before
        // onCreate it returns null.
        instance = this;
        initInjection();
        super.onCreate();
    }

    private void initInjection() {
    }
}
