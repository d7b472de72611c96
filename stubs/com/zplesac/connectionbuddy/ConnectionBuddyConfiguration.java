// Stand-in for the connectivity library's configuration, ConnectionBuddyConfiguration, and its
// Builder (the real package is not served).
package com.zplesac.connectionbuddy;

import android.content.Context;

import com.zplesac.connectionbuddy.models.ConnectivityStrength;

public class ConnectionBuddyConfiguration {
    final Context context;
    final boolean mobileChanges;
    final boolean wifiChanges;
    final boolean notifyImmediately;

    ConnectionBuddyConfiguration(Builder builder) {
        context = builder.context;
        mobileChanges = builder.mobileChanges;
        wifiChanges = builder.wifiChanges;
        notifyImmediately = builder.notifyImmediately;
    }

    public static class Builder {
        private final Context context;
        private boolean mobileChanges;
        private boolean wifiChanges;
        private boolean notifyImmediately;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder registerForMobileNetworkChanges(boolean enabled) {
            mobileChanges = enabled;
            return this;
        }

        public Builder registerForWiFiChanges(boolean enabled) {
            wifiChanges = enabled;
            return this;
        }

        /** A listener hears the current state as soon as it registers. */
        public Builder setNotifyImmediately(boolean enabled) {
            notifyImmediately = enabled;
            return this;
        }

        /** Events carry the strength read; none is held back for it. */
        public Builder setMinimumSignalStrength(ConnectivityStrength strength) {
            return this;
        }

        public ConnectionBuddyConfiguration build() {
            return new ConnectionBuddyConfiguration(this);
        }
    }
}
