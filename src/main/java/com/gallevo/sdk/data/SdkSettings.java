/*
 * Gives server-sent Settings an SDK type, built by passing an existing Settings to the parent
 * constructor.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.thrift.Settings;

/**
 * Simple wrapper around Settings
 */
public final class SdkSettings extends Settings {

  public SdkSettings(Settings sibling) {
    super(sibling);
  }

}
