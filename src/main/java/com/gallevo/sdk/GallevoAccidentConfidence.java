/*
 * Two confidence levels, LOW and HIGH, that a detected accident can carry.
 */
package com.gallevo.sdk;

/**
 * Confidence with which an accident was detected.
 */
public enum GallevoAccidentConfidence {
    LOW,
    HIGH
}
