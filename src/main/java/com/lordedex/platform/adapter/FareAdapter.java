/*
 * Plain class, not a recycler adapter subclass; its constructor ignores the context it is given.
 */
package com.lordedex.platform.adapter;

import android.content.Context;

/**
 * The fare adapter RideSharingFragment is given (FareAdapterCreator); nothing attaches it to a
 * view, so it holds nothing.
 */
public class FareAdapter {

    public FareAdapter(Context context) {
    }
}
