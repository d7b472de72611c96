// Stand-in for Google Play services' maps MapsInitializer (the served maps needs androidx): the
// stand-in needs no set-up, so it only reports success.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
