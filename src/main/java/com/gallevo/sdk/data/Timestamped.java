package com.gallevo.sdk.data;

/**
 * Objects of this interface must have a timestamp field
 */
public interface Timestamped {
    /**
     * return timestamp
     *
     * @return long: timestamp represented by this object
     */
    long getTimestamp();
}
