/*
 * Maps the Thrift client platform code to an enum and back; only code 1 is defined, as android,
 * and getValue and findByValue convert between the constant and that code.
 */
package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * Platform of the client that uploads.
 */
public enum ZDRClientType implements TEnum {
  android(1);

  private final int value;

  private ZDRClientType(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  public static ZDRClientType findByValue(int value) {
    // Every code other than 1 yields null.
    switch (value) {
      case 1:
        return android;
      default:
        return null;
    }
  }
}
