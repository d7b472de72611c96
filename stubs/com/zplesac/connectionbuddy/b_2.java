// Stand-in for the connectivity library's configuration (obfuscated name b_2, builder b_2.a_2; the
// real package is not served).
package com.zplesac.connectionbuddy;

import android.content.Context;

public class b_2 {
    final Context context;
    final boolean mobileChanges;
    final boolean wifiChanges;
    final boolean notifyImmediately;

    b_2(a_2 builder) {
        context = builder.context;
        mobileChanges = builder.mobileChanges;
        wifiChanges = builder.wifiChanges;
        notifyImmediately = builder.notifyImmediately;
    }

    public static class a_2 {
        private final Context context;
        private boolean mobileChanges;
        private boolean wifiChanges;
        private boolean notifyImmediately;

        public a_2(Context context) {
            this.context = context.getApplicationContext();
        }

        /** registeredForMobileNetworkChanges */
        public a_2 a(boolean enabled) {
            mobileChanges = enabled;
            return this;
        }

        /** registeredForWiFiChanges */
        public a_2 b(boolean enabled) {
            wifiChanges = enabled;
            return this;
        }

        /** notifyImmediately: a listener hears the current state as soon as it registers */
        public a_2 c(boolean enabled) {
            notifyImmediately = enabled;
            return this;
        }

        /** setMinimumSignalStrength: events carry the strength read; none is held back for it */
        public a_2 a(com.zplesac.connectionbuddy.c.c strength) {
            return this;
        }

        /** build */
        public b_2 a() {
            return new b_2(this);
        }
    }
}
