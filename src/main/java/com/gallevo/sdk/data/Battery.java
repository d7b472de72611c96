/*
 * Data point holding one battery percentage, with equality and hashing extended by that field.
 */
package com.gallevo.sdk.data;

/**
 * Battery level in percent at a time.
 */
public class Battery extends DataPoint {
    public int batteryLevel;

    public Battery() {
    }

    /**
     * A fixed size, whatever the level.
     */
    @Override
    public int uploadSizeBytes() {
        return 16;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Battery && super.equals(obj)
                && batteryLevel == ((Battery) obj).batteryLevel;
    }

    /**
     * The base hash is XORed with the level, and both are compared in equals, so equal batteries
     * hash alike.
     */
    @Override
    public int hashCode() {
        return super.hashCode() ^ batteryLevel;
    }
}
