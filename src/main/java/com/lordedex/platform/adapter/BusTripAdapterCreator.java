/*
 * Static factory for BusTripAdapter; the private constructor keeps the class from being
 * instantiated.
 */
package com.lordedex.platform.adapter;

import android.content.Context;

public final class BusTripAdapterCreator {

    private BusTripAdapterCreator() {
    }

    public static BusTripAdapter create(Context context) {
        return new BusTripAdapter(context);
    }
}
