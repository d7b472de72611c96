/*
 * Per-state key-value store backed by a HashMap that carries values such as "kTripEndReason" and
 * "kMaybeTripStartTimestamp" from one state to the next.
 */
package com.gallevo.sdk.drivedetection;

import java.util.HashMap;

public final class TripStore {
    private HashMap<String, Object> values = new HashMap<String, Object>();

    public final void setString(final String key, final String value) {
        values.put(key, value);
    }

    public final void setLong(final String key, final long value) {
        values.put(key, new Long(value));
    }

    public final String getString(final String key) {
        return (String) values.get(key);
    }

    /**
     * Returns null for an absent key, which lets InDriveState.enter fall back to the current time.
     */
    public final Long getLong(final String key) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }
        return (Long) value;
    }
}
