/*
 * Object whose synchronized signal method only acquires and releases its own monitor.
 */
package com.gallevo.sdk.drivedetection;

public final class SyncLock {
  public synchronized void signal() {

  }
}
