/*
 * Deferred callback that makes its UserActivityManager reconnect when activity updates are still
 * requested.
 */
package com.gallevo.sdk.location;

final class ReconnectTask implements Runnable {
  private UserActivityManager manager;

  ReconnectTask(UserActivityManager manager) {
    this.manager = manager;
  }

  @Override
  public final void run() {
    this.manager.reconnectIfNeeded();
  }
}
