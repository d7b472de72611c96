/*
 * Holds one motion sample from the device sensors on top of the shared DataPoint state, with value
 * equality over every field. For upload, its readings become scaled integers, and the four
 * quaternion components are left out of the map. Copies are made field by field through the copy
 * constructor.
 */
package com.gallevo.sdk.data;

import java.util.Map;

/**
* Stores motion sensor data i.e. accelerometer, gyroscope and so on.
*/
public class Motion extends DataPoint {
    public double accelerationX;
    public double accelerationY;
    public double accelerationZ;
    public double gyroscopeX;
    public double gyroscopeY;
    public double gyroscopeZ;
    public double roll;
    public double pitch;
    public double yaw;
    public double quaternionW;
    public double quaternionX;
    public double quaternionY;
    public double quaternionZ;
    /**
     * Defaults to false when nothing sets it, and it is sent as a boolean rather than scaled like
     * the other readings.
     */
    public boolean proximity = false;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Motion) {
            Motion motion = (Motion) obj;
            // Fields are compared with primitive ==, so a NaN reading makes two otherwise
            // identical samples unequal.
            return super.equals(obj) &&
                    this.accelerationX == motion.accelerationX &&
                    this.accelerationY == motion.accelerationY &&
                    this.accelerationZ == motion.accelerationZ &&
                    this.gyroscopeX == motion.gyroscopeX &&
                    this.gyroscopeY == motion.gyroscopeY &&
                    this.gyroscopeZ == motion.gyroscopeZ &&
                    this.roll == motion.roll &&
                    this.pitch == motion.pitch &&
                    this.yaw == motion.yaw &&
                    this.proximity == motion.proximity &&
                    this.quaternionX == motion.quaternionX &&
                    this.quaternionY == motion.quaternionY &&
                    this.quaternionZ == motion.quaternionZ &&
                    this.quaternionW == motion.quaternionW;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the parent hash and each field's boxed hash together with XOR, over the same
        // fields that equals compares.
        return super.hashCode() ^
                Double.valueOf(accelerationX).hashCode() ^
                Double.valueOf(accelerationY).hashCode() ^
                Double.valueOf(accelerationZ).hashCode() ^
                Double.valueOf(gyroscopeX).hashCode() ^
                Double.valueOf(gyroscopeY).hashCode() ^
                Double.valueOf(gyroscopeZ).hashCode() ^
                Double.valueOf(roll).hashCode() ^
                Double.valueOf(pitch).hashCode() ^
                Double.valueOf(yaw).hashCode() ^
                Boolean.valueOf(proximity).hashCode() ^
                Double.valueOf(quaternionX).hashCode() ^
                Double.valueOf(quaternionY).hashCode() ^
                Double.valueOf(quaternionZ).hashCode() ^
                Double.valueOf(quaternionW).hashCode();
    }

    /**
     * Modifies values to integer values to reduce size and remove unnecessary data.
     *
     * @return modified map data to be uploaded to server
     */
    @Override
    public Map<String, Object> asMapForUpload() {
        // Each reading is multiplied by 1E6 and cast to int, which truncates toward zero:
        // 0.1234567 becomes 123456.7 and then 123456, and -0.0000005 becomes 0. A scaled value
        // past the int range clamps to Integer.MAX_VALUE or MIN_VALUE, so readings above about
        // 2147 in magnitude lose their true value.
        Map<String, Object> map = super.asMapForUpload();
        map.put("accelerationX", (int) (accelerationX * 1E6));
        map.put("accelerationY", (int) (accelerationY * 1E6));
        map.put("accelerationZ", (int) (accelerationZ * 1E6));
        map.put("gyroscopeX", (int) (gyroscopeX * 1E6));
        map.put("gyroscopeY", (int) (gyroscopeY * 1E6));
        map.put("gyroscopeZ", (int) (gyroscopeZ * 1E6));
        map.put("roll", (int) (roll * 1E6));
        map.put("pitch", (int) (pitch * 1E6));
        map.put("yaw", (int) (yaw * 1E6));
        map.put("proximity", proximity);
        // These removals leave the quaternion values out of the upload whether or not the parent
        // map put them in, and a missing key is simply a no-op.
        map.remove("quaternionX");
        map.remove("quaternionY");
        map.remove("quaternionZ");
        map.remove("quaternionW");
        return map;
    }

    /**
     * Returns the estimated upload size in bytes.
     *
     * @return the estimated upload size in bytes
     */
    @Override
    public int uploadSizeBytes() {
        // A fixed estimate, not measured from the map that asMapForUpload builds.
        return 45;
    }

    /**
     * Takes the length of the acceleration vector in the X-Y plane and ignores Z. For X=3 and Y=4
     * the result is sqrt(9+16)=5.
     */
    public double accelerationXYMagnitude() {
        return Math.sqrt(Math.pow(accelerationX, 2) + Math.pow(accelerationY, 2));
    }

    public Motion() {
    }

    /**
     * Deep copies the Motion object.
     */
    public Motion(final Motion motion) {
        // The parent copy constructor copies the shared DataPoint state first. All fields here are
        // primitives, so assigning each one gives the copy its own values.
        super(motion);
        accelerationX = motion.accelerationX;
        accelerationY = motion.accelerationY;
        accelerationZ = motion.accelerationZ;
        gyroscopeX = motion.gyroscopeX;
        gyroscopeY = motion.gyroscopeY;
        gyroscopeZ = motion.gyroscopeZ;
        roll = motion.roll;
        pitch = motion.pitch;
        yaw = motion.yaw;
        quaternionW = motion.quaternionW;
        quaternionX = motion.quaternionX;
        quaternionY = motion.quaternionY;
        quaternionZ = motion.quaternionZ;
        proximity = motion.proximity;
    }
}
