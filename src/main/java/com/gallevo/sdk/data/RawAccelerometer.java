/*
 * Accelerometer sample data point with three axes, a copy constructor that
 * AccidentRawAccelerometer builds on, and the magnitude of the vector.
 */
package com.gallevo.sdk.data;

/**
 * Raw accelerometer sample in m/s², straight from the sensor.
 */
public class RawAccelerometer extends DataPoint {
    public double accelerationX;
    public double accelerationY;
    public double accelerationZ;

    public RawAccelerometer() {
    }

    /**
     * super(other) handles the DataPoint part; only the three axes are copied here.
     */
    public RawAccelerometer(RawAccelerometer other) {
        super(other);
        accelerationX = other.accelerationX;
        accelerationY = other.accelerationY;
        accelerationZ = other.accelerationZ;
    }

    /**
     * Magnitude of the acceleration vector in m/s².
     */
    public double accelerationXYZMagnitude() {
        // E.g. axes of 3, 4 and 0 give 5, and the result is never negative.
        return Math.sqrt(accelerationX * accelerationX + accelerationY * accelerationY
                + accelerationZ * accelerationZ);
    }

    @Override
    public int uploadSizeBytes() {
        return 32;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RawAccelerometer) {
            RawAccelerometer other = (RawAccelerometer) obj;
            return super.equals(obj) && accelerationX == other.accelerationX && accelerationY == other.accelerationY
                    && accelerationZ == other.accelerationZ;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each axis goes through Double.hashCode and is combined by XOR with the base hash.
        return super.hashCode() ^ Double.valueOf(accelerationX).hashCode() ^ Double.valueOf(accelerationY).hashCode()
                ^ Double.valueOf(accelerationZ).hashCode();
    }
}
