/*
 * Static factory for FareAdapter; the private constructor keeps the class from being instantiated.
 */
package com.lordedex.platform.adapter;

import android.content.Context;

public final class FareAdapterCreator {

    private FareAdapterCreator() {
    }

    public static FareAdapter create(Context context) {
        return new FareAdapter(context);
    }
}
