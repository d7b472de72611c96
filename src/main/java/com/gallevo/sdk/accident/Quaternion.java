/*
 * Immutable quaternion with components w, x, y, z, used to represent orientations and to find the
 * rotation between two of them through the product and the inverse.
 */
package com.gallevo.sdk.accident;

import java.io.Serializable;

public final class Quaternion implements Serializable {
    /**
     * Squared norms below EPSILON count as zero in inverse and isNonZero.
     */
    private final static double EPSILON = Double.longBitsToDouble(4503599627370496L);

    private final double w, x, y, z;

    public Quaternion(double w, double x, double y, double z){
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Hamilton product q1 q2; it is not commutative, so the argument order decides the composed
     * rotation.
     */
    public static Quaternion multiply(Quaternion q1, Quaternion q2) {
        double w1 = q1.w;
        double x1 = q1.x;
        double y1 = q1.y;
        double z1 = q1.z;
        double w2 = q2.w;
        double x2 = q2.x;
        double y2 = q2.y;
        double z2 = q2.z;
        double w = w1 * w2 - x1 * x2 - y1 * y2 - z1 * z2;
        double x = w1 * x2 + x1 * w2 + y1 * z2 - z1 * y2;
        double y = w1 * y2 - x1 * z2 + y1 * w2 + z1 * x2;
        double z = w1 * z2 + x1 * y2 - y1 * x2 + z1 * w2;
        return new Quaternion(w , x , y , z);
    }

    /**
     * Conjugate divided by the squared norm, so a unit quaternion's inverse is its conjugate; a
     * near-zero quaternion comes back unchanged rather than being divided by almost zero.
     */
    public final Quaternion inverse() {
        double n = w * w + x * x + y * y + z * z;
        if (n < EPSILON) {
            return this;
        }
        return new Quaternion(w / n, -x / n, -y / n, -z / n);
    }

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
