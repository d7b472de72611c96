/*
 * Static factory for StopTimeAdapter; the private constructor keeps the class from being
 * instantiated.
 */
package com.lordedex.platform.adapter;

import android.content.Context;

public final class StopTimeAdapterCreator {

    private StopTimeAdapterCreator() {
    }

    public static StopTimeAdapter create(Context context) {
        return new StopTimeAdapter(context);
    }
}
