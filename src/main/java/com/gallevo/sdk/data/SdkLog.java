/*
 * Builds log entries that are stored and uploaded as data points, each stamped with the build,
 * device model and OS level and cut down to fixed field lengths. The newSdkLog factory is the one
 * place that fills them in, and equality and hashing cover every field.
 */
package com.gallevo.sdk.data;

import android.os.Build;

import java.util.Date;

/**
 * Log entry that is kept and uploaded as a data point.
 */
public class SdkLog extends DataPoint {

    /** Different levels of logs */
    public static final class LogLevel {
        /**
         * Lower numbers are more severe, ranging from ERROR=1 up to DEBUG=4.
         */
        public static int ERROR = 1;
        public static int WARN = 2;
        public static int INFO = 3;
        public static int DEBUG = 4;
    }

    /**
     * newSdkLog never sets this field, so it stays null until a caller assigns it.
     */
    public String userId;
    public String buildVersion;
    public String deviceVersion;
    public String deviceType;
    public String componentClass;
    public String componentMethod;
    //one of the log types defined in SdkLog.LogLevel
    public int level;
    public String message;

    public static SdkLog newSdkLog(int level, String message, String componentClass,
                                   String componentMethod) {
        SdkLog sdkLog = new SdkLog();
        sdkLog.buildVersion = "android-3.2.7";
        sdkLog.deviceType = Build.MANUFACTURER + "-" + Build.MODEL;
        // Concatenating with "" turns the integer API level into a string, so level 30 becomes
        // "30".
        sdkLog.deviceVersion = "" + Build.VERSION.SDK_INT;
        sdkLog.level = level;
        // The message is cut to its first 128 characters and then trimmed, so it can come out
        // shorter than 128: a 200-character text ending in spaces at position 128 loses those
        // spaces too. The message, class and method arguments must be non-null, because calling
        // substring on null throws NullPointerException.
        sdkLog.message = message.substring(0, Math.min(message.length(), 128)).trim();
        // Class and method names are capped at 64 characters each but are not trimmed.
        sdkLog.componentClass = componentClass.substring(0, Math.min(componentClass.length(), 64));
        sdkLog.componentMethod = componentMethod.substring(0, Math.min(componentMethod.length(), 64));
        // Records the creation time in epoch milliseconds, not the time of the logged event.
        sdkLog.timestamp = new Date().getTime();
        return sdkLog;
    }

    @Override
    public int uploadSizeBytes() {
        // A fixed size estimate that does not depend on the actual message length.
        return 296;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SdkLog) {
            SdkLog sl = (SdkLog) obj;
            return super.equals(obj) &&
                    this.userId.equals(sl.userId) &&
                    this.buildVersion.equals(sl.buildVersion) &&
                    this.deviceVersion.equals(sl.deviceVersion) &&
                    this.deviceType.equals(sl.deviceType) &&
                    this.componentClass.equals(sl.componentClass) &&
                    this.componentMethod.equals(sl.componentMethod) &&
                    this.level == sl.level &&
                    this.message.equals(sl.message);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The level is XORed in as a raw int, next to the string hashes.
        return super.hashCode() ^
                this.userId.hashCode() ^
                this.buildVersion.hashCode() ^
                this.deviceVersion.hashCode() ^
                this.deviceType.hashCode() ^
                this.componentClass.hashCode() ^
                this.componentMethod.hashCode() ^
                this.level ^
                this.message.hashCode();
    }
}
