// Stand-in for the Crashlytics Beta kit (not served): the app only starts it.
package com.crashlytics.android.beta;

/**
 * Empty here, not a Fabric kit as the real Beta is.
 */
public class Beta {
}
