/*
 * Four public event types; EventDetectionManager maps device support for each and ScoreCalculator
 * switches over them.
 */
package com.gallevo.sdk;

/**
 * Types of events reported in a drive.
 */
public enum GallevoEventType {
    AGGRESSIVE_ACCELERATION,
    HARD_BRAKE,
    SPEEDING,
    PHONE_USE
}
