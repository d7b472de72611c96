package com.gallevo.sdk.accident;

import java.io.Serializable;

/**
 * Immutable quaternion stored as w, x, y, z.
 */
public final class Quaternion implements Serializable {
    private final static double EPSILON = Double.longBitsToDouble(4503599627370496L);

    private final double w, x, y, z;

    public Quaternion(double w, double x, double y, double z){
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Hamilton product. multiply(a, b) generally differs from multiply(b, a).
     */
    public static Quaternion multiply(Quaternion q1, Quaternion q2) {
        double b1 = q1.w;
        double c1 = q1.x;
        double d1 = q1.y;
        double e1 = q1.z;
        double b2 = q2.w;
        double c2 = q2.x;
        double d2 = q2.y;
        double e2 = q2.z;
        double b = b1 * b2 - c1 * c2 - d1 * d2 - e1 * e2;
        double c = b1 * c2 + c1 * b2 + d1 * e2 - e1 * d2;
        double d = b1 * d2 - c1 * e2 + d1 * b2 + e1 * c2;
        double e = b1 * e2 + c1 * d2 - d1 * c2 + e1 * b2;
        return new Quaternion(b , c , d , e);
    }

    /**
     * Returns the conjugate divided by the squared norm. A near-zero norm returns the same
     * instance to avoid dividing by it.
     */
    public final Quaternion inverse() {
        double n = w * w + x * x + y * y + z * z;
        if (n < EPSILON) {
            return this;
        }
        return new Quaternion(w / n, -x / n, -y / n, -z / n);
    }

    /**
     * Uses the same threshold as inverse, so any quaternion that passes here is inverted by
     * division.
     */
    public final boolean isNonZero() {
        double n = w * w + x * x + y * y + z * z;
        return !(n < EPSILON);
    }

    public final double getW() {
        return w;
    }

    public final double getX() {
        return x;
    }

    public final double getY() {
        return y;
    }

    public final double getZ() {
        return z;
    }

}
