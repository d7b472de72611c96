/*
 * Maps the Thrift log level codes 1 to 5 to enum constants and back; each constant keeps its wire
 * code in value, which getValue returns and findByValue matches.
 */
package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * Lowest level of the SDK logs that are kept and uploaded.
 */
public enum ZDRClientLogLevel implements TEnum {
  Error(1),
  Warn(2),
  Info(3),
  Debug(4),
  Verbose(5);

  private final int value;

  private ZDRClientLogLevel(int value) {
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
  public static ZDRClientLogLevel findByValue(int value) {
    // Any code outside 1 to 5, such as 0, gives null rather than an exception, so callers must
    // check the result.
    switch (value) {
      case 1:
        return Error;
      case 2:
        return Warn;
      case 3:
        return Info;
      case 4:
        return Debug;
      case 5:
        return Verbose;
      default:
        return null;
    }
  }
}
