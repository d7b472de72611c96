// Stand-in for Google Play services' maps BitmapDescriptor (the served maps needs androidx): the
// bitmap, or the drawable resource, that a marker is drawn with.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The bitmap to draw, decoded from the resource on first use; null when none decodes. */
    public Bitmap getBitmap(Resources resources) {
        // Google Maps' BitmapDescriptor has no such getter. Without a bitmap, each call decodes
        // the resource again.
        return bitmap != null ? bitmap : BitmapFactory.decodeResource(resources, resourceId);
    }
}
