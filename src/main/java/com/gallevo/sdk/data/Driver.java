/*
 * Upload record for a driver's identity: three ids that start null and three strings that default
 * to empty. Equality and hashing check each of these on top of the timestamp.
 */
package com.gallevo.sdk.data;

public class Driver extends DataPoint {

    public String applicationId;
    public String installationId;
    public String userId;
    public String groupId = "";
    public String attributes = "";
    public String deviceInfo = "";

    public Driver() {
    }

    /**
     * getBytes uses the platform default charset, so under UTF-8 a non-ASCII character counts as
     * more than one byte; for example, "é" adds 2.
     */
    @Override
    public int uploadSizeBytes() {
        // fixed estimate plus the length of the device info
        return 1208 + deviceInfo.getBytes().length;
    }

    /**
     * applicationId, installationId and userId must be set before equals or hashCode runs, since
     * both call methods on them and they start out null.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Driver)) {
            return false;
        }
        Driver otherDriver = (Driver) other;
        return super.equals(otherDriver) &&
                applicationId.equals(otherDriver.applicationId) &&
                installationId.equals(otherDriver.installationId) &&
                userId.equals(otherDriver.userId) &&
                groupId.equals(otherDriver.groupId) &&
                attributes.equals(otherDriver.attributes) &&
                deviceInfo.equals(otherDriver.deviceInfo);
    }

    @Override
    public int hashCode() {
        int hashCode = super.hashCode();
        hashCode ^= applicationId.hashCode();
        hashCode ^= userId.hashCode();
        hashCode ^= installationId.hashCode();
        hashCode ^= groupId.hashCode();
        hashCode ^= attributes.hashCode();
        hashCode ^= deviceInfo.hashCode();
        return hashCode;
    }
}
