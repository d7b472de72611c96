/*
 * Plain two-value enum with no fields or behaviour of its own.
 */
package com.gallevo.sdk;

/**
 * Whether drives are detected automatically or only recorded when started manually.
 */
public enum GallevoDriveDetectionMode {
    AUTO_ON,
    AUTO_OFF
}
