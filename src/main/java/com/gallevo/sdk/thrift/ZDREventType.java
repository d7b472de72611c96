/*
 * Maps the Thrift drive event codes 1 to 7 to enum constants and back, storing each wire code in
 * value; getValue gives the code to send and findByValue turns a received code into a constant.
 */
package com.gallevo.sdk.thrift;

import org.apache.thrift.TEnum;

/**
 * Types of the events detected in a drive.
 */
public enum ZDREventType implements TEnum {
  Accident(1),
  NearAccident(2),
  AggressiveAcceleration(3),
  HardBrake(4),
  OverSpeeding(5),
  PhoneUse(6),
  MissingTripSection(7);

  private final int value;

  private ZDREventType(int value) {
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
  public static ZDREventType findByValue(int value) {
    // Unknown codes, such as 0 or 8, return null rather than throwing, so a caller decoding an
    // event must handle a missing type.
    switch (value) {
      case 1:
        return Accident;
      case 2:
        return NearAccident;
      case 3:
        return AggressiveAcceleration;
      case 4:
        return HardBrake;
      case 5:
        return OverSpeeding;
      case 6:
        return PhoneUse;
      case 7:
        return MissingTripSection;
      default:
        return null;
    }
  }
}
