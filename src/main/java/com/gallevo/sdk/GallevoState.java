/*
 * Mutable holder of three public fields and no logic: the configuration, foreground-service mode
 * and whether a drive is running.
 */
package com.gallevo.sdk;

/**
 * Current state of the SDK.
 */
public class GallevoState {
    public GallevoConfiguration gallevoConfiguration;
    public boolean isForegroundService;
    public boolean isDriveInProgress;
}
