// Stand-in for Google Play services' maps OnMapReadyCallback (the served maps needs androidx).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
