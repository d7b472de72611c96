/*
 * Gravity sample data point with three axes, a copy constructor that AccidentRawGravity builds on,
 * and equality compared axis by axis.
 */
package com.gallevo.sdk.data;

/**
 * Raw gravity sample in m/s², straight from the sensor.
 */
public class RawGravity extends DataPoint {
    public double gravityX;
    public double gravityY;
    public double gravityZ;

    public RawGravity() {
    }

    /**
     * The axes are copied here after super(other) has handled the base part.
     */
    public RawGravity(RawGravity other) {
        super(other);
        gravityX = other.gravityX;
        gravityY = other.gravityY;
        gravityZ = other.gravityZ;
    }

    @Override
    public int uploadSizeBytes() {
        return 32;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RawGravity) {
            RawGravity other = (RawGravity) obj;
            return super.equals(obj) && gravityX == other.gravityX && gravityY == other.gravityY
                    && gravityZ == other.gravityZ;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three axes that equals compares, so equal samples hash alike.
        return super.hashCode() ^ Double.valueOf(gravityX).hashCode() ^ Double.valueOf(gravityY).hashCode()
                ^ Double.valueOf(gravityZ).hashCode();
    }
}
