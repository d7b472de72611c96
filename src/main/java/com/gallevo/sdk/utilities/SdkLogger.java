/*
 * Writes SDK messages to the Android log and forwards those at or above a minimum level as SdkLog
 * records through SdkLogForwarder. The three public entry points differ only in tag and priority.
 * setLogLevel changes the shared static threshold, which starts at INFO.
 */
package com.gallevo.sdk.utilities;

import android.util.Log;

import com.gallevo.sdk.data.SdkLog;
import com.gallevo.sdk.thrift.ZDRClientLogLevel;

public final class SdkLogger {
  private static int minLogLevel = Log.INFO;

  public static void debug(String format, Object... args) {
    log("GallevoSDKDebug", Log.DEBUG, format, args);
  }
  
  public static void error(String format, Object... args) {
    log("GallevoSDKLog", Log.ERROR, format, args);
  }
  
  public static void info(String format, Object... args) {
    log("GallevoSDKLog", Log.INFO, format, args);
  }

  private static void log(String tag, int priority, String format, Object... args) {
    if (tag.length() == 0 || format == null || format.length() == 0) {
      return;
    }
    // The format is applied only when arguments are given, so a message with a literal % and no
    // arguments passes through untouched.
    String message = args.length > 0 ? String.format(format, args) : format;

    if (priority == Log.ERROR) {
      Log.e(tag, message);
    } else if (priority == Log.WARN) {
      Log.w(tag, message);
    } else if (priority == Log.INFO) {
      Log.i(tag, message);
    } else if (priority == Log.DEBUG || priority == Log.VERBOSE) {
      // Debug and verbose messages are not printed.
    } else {
      Log.println(priority, tag, message);
    }
    // Forwarding does not depend on printing. With the threshold at DEBUG, debug messages are
    // forwarded even though they are never printed; at the default INFO they are neither printed
    // nor forwarded.
    boolean shouldLog = (priority >= minLogLevel);
    if (shouldLog) {
      int sdkLogLevel;
      switch (priority) {
        case Log.INFO:
          sdkLogLevel = SdkLog.LogLevel.INFO;
          break;
        case Log.WARN:
          sdkLogLevel = SdkLog.LogLevel.WARN;
          break;
        case Log.ERROR:
        case Log.ASSERT:
          sdkLogLevel = SdkLog.LogLevel.ERROR;
          break;
        default:
          sdkLogLevel = SdkLog.LogLevel.DEBUG;
          break;
      }
      SdkLogForwarder.forwardSdkLog(
          SdkLog.newSdkLog(sdkLogLevel, message, tag, "GallevoLogger"));
    }
  }

  /**
   * Maps the client level to an Android priority; Info and any unlisted value give INFO.
   */
  public static void setLogLevel(ZDRClientLogLevel logLevel) {
    int newLogLevel;
    switch (logLevel) {
      case Error:
        newLogLevel = Log.ERROR;
        break;
      case Warn:
        newLogLevel = Log.WARN;
        break;
      case Debug:
        newLogLevel = Log.DEBUG;
        break;
      case Verbose:
        newLogLevel = Log.VERBOSE;
        break;
      default:
        newLogLevel = Log.INFO;
        break;
    }
    minLogLevel = newLogLevel;
  }
}
