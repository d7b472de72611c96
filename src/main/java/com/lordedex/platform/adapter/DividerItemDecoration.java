/*
 * Subclasses the support library divider without adding anything, so the orientation goes straight
 * to its constructor.
 */
package com.lordedex.platform.adapter;

import android.content.Context;

/**
 * The support library's list divider, under the name the callers use.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
