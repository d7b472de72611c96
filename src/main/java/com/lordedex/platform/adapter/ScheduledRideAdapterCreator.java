/*
 * Static factory for ScheduledRideAdapter; the private constructor keeps the class from being
 * instantiated.
 */
package com.lordedex.platform.adapter;

import android.content.Context;

public final class ScheduledRideAdapterCreator {

    private ScheduledRideAdapterCreator() {
    }

    public static ScheduledRideAdapter create(Context context) {
        return new ScheduledRideAdapter(context);
    }
}
