// Stand-in for Google Play services' maps CameraUpdate (the served maps needs androidx): a move of
// the camera, worked out against the camera and the size of the map when it is applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
