/*
 * Plain three-value enum, LOW, HIGH and NOT_AVAILABLE, with no behaviour of its own.
 */
package com.gallevo.sdk;

/**
 * Severity of an event in a drive.
 */
public enum GallevoEventSeverity {
    LOW,
    HIGH,
    NOT_AVAILABLE
}
