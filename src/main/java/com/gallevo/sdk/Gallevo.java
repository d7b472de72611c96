package com.gallevo.sdk;

import android.app.Notification;
import android.content.Context;

import com.gallevo.sdk.accident.AccidentDetector;
import com.gallevo.sdk.accident.EventDetectionManager;
import com.gallevo.sdk.core.SdkController;
import com.gallevo.sdk.utilities.SdkLogger;
import com.gallevo.sdk.utilities.GallevoHelper;

import java.util.Map;

/**
 * Static entry point whose calls go through the SdkController singleton. When peekInstance()
 * returns null (not set up), the methods return an SDK_NOT_SETUP error or null instead of calling
 * the controller.
 */
public abstract class Gallevo {

	/**
	 * Sets up the SDK.
	 * 
	 * @param context
	 *            The Application Context for the App
	 * @param gallevoConfiguration
	 *            Configuration parameters needed for the SDK
	 * @param gallevoIntentServiceClass
	 *            The IntentService which you would implement to receive SDK
	 *            callbacks
	 * @param gallevoOperationCallback
	 *            The operation callback which receives the result of this Setup
	 *            operation
	 */
	public static synchronized void setup(final Context context, final GallevoConfiguration gallevoConfiguration, final Class<? extends GallevoIntentService> gallevoIntentServiceClass, final GallevoOperationCallback gallevoOperationCallback) {
		// Only the class name is passed on. A null service class becomes a null name.
		String gallevoIntentServiceClassName = (gallevoIntentServiceClass != null) ? gallevoIntentServiceClass.getName() : null;

		// Only setup uses getInstance with a Context. Every other method uses peekInstance and
		// works only with a controller that already exists.
		final SdkController controller = SdkController.getInstance(context);
		// Nothing is returned here; the outcome reaches the caller through
		// gallevoOperationCallback.
		controller.setup(gallevoConfiguration, gallevoIntentServiceClassName, gallevoOperationCallback, true);
	}

	/**
	 * Puts the SDK in the foreground.
	 *
	 * @param notificationId
	 *            The ID to use for the notification.
	 * @param notification
	 *            The Notification to be displayed.
	 * @return {@link GallevoOperationResult} representing the result of this
	 *         call.
	 */
	public static GallevoOperationResult startForeground(int notificationId, final Notification notification) {
		// Not synchronized, unlike setup and the drive and session calls, so this can run
		// alongside them.
		GallevoOperationResult result;

		SdkController controller = SdkController.peekInstance();
		if (controller == null) {
			result = GallevoOperationResult.createError(
					GallevoErrorCode.SDK_NOT_SETUP,
					"Cannot call startForeground before setup.");
			// The error is logged here and also returned, so the caller sees the same result that
			// was logged.
			GallevoHelper.logIfFailed(result);
		} else {
			result = controller.startForeground(notificationId, notification);
		}

		return result;
	}

	/**
	 * Removes the SDK from the foreground.
	 *
	 * @param removeNotification
	 *            Whether the notification given to startForeground is
	 *            removed.
	 * @return {@link GallevoOperationResult} representing the result of this
	 *         call.
	 */
	public static GallevoOperationResult stopForeground(boolean removeNotification) {
		// Not synchronized, same as startForeground.
		GallevoOperationResult result;

		SdkController controller = SdkController.peekInstance();
		if (controller == null) {
			result = GallevoOperationResult.createError(
					GallevoErrorCode.SDK_NOT_SETUP,
					"Cannot call stopForeground before setup.");
			GallevoHelper.logIfFailed(result);
		} else {
			result = controller.stopForeground(removeNotification);
		}

		return result;
	}

	/**
	 * Tears down the SDK. Please use
	 * {@link #setup(Context, GallevoConfiguration, Class, GallevoOperationCallback)}
	 * at a later point in time to set it up again.
	 * 
	 * @param gallevoOperationCallback
	 *            The operation callback which receives the result of this Teardown
	 *            operation
	 */
	public static synchronized void teardown(GallevoOperationCallback gallevoOperationCallback) {
		// Static synchronized like setup, so teardown and setup hold the same class lock and never
		// interleave.
		SdkLogger.debug("Gallevo: Calling teardown");
		SdkController.tearDown(gallevoOperationCallback);
	}

	/**
	 * Set drive detection mode post Setup
	 * 
	 * @param gallevoDriveDetectionMode
	 *            {@link GallevoDriveDetectionMode} representing the detection
	 *            mode details.
	 * @return {@link GallevoOperationResult} representing the result of this
	 *         call.
	 */
	public static synchronized GallevoOperationResult setGallevoDriveDetectionMode(GallevoDriveDetectionMode gallevoDriveDetectionMode) {
		// Changes the mode on a running controller. The no-controller case fails instead of
		// storing the mode for a later setup.
		GallevoOperationResult result;

		SdkController controller = SdkController.peekInstance();
		if (controller == null) {
			result = GallevoOperationResult.createError(
					GallevoErrorCode.SDK_NOT_SETUP,
					"Cannot call setGallevoDriveDetectionMode before setup.");
			GallevoHelper.logIfFailed(result);
		} else {
			result = controller.setGallevoDriveDetectionMode(gallevoDriveDetectionMode);
		}

		return result;
	}

	/**
	 * Starts a drive manually.
	 * 
	 * @param trackingId
	 *            Tracking identifier for the drive.
	 * @return {@link GallevoOperationResult} representing the result of this
	 *         call.
	 */
	public static synchronized GallevoOperationResult startDrive(String trackingId) {
		GallevoOperationResult result;

		SdkController controller = SdkController.peekInstance();
		if (controller == null) {
			result = GallevoOperationResult.createError(
					GallevoErrorCode.SDK_NOT_SETUP,
					"Cannot call startDrive before setup.");
			GallevoHelper.logIfFailed(result);
		} else {
			result = controller.startDrive(trackingId);
		}

		return result;
	}

	/**
	 * Stops the current drive.
	 * 
	 * @return {@link GallevoOperationResult} representing the result of this
	 *         call.
	 */
	public static synchronized GallevoOperationResult stopDrive() {
		GallevoOperationResult result;

		SdkController controller = SdkController.peekInstance();
		if (controller == null) {
			result = GallevoOperationResult.createError(
					GallevoErrorCode.SDK_NOT_SETUP,
					"Cannot call stopDrive before setup.");
			GallevoHelper.logIfFailed(result);
		} else {
			result = controller.stopDrive();
		}

		return result;
	}

	/**
	 * Stops the drive with the given tracking identifier.
	 * 
	 * @param trackingId
	 *            Tracking identifier of the drive.
	 * @return {@link GallevoOperationResult} representing the result of this
	 *         call.
	 */
	public static synchronized GallevoOperationResult stopDrive(String trackingId) {
		// Uses the same not-setup message as stopDrive().
		GallevoOperationResult result;

		SdkController controller = SdkController.peekInstance();
		if (controller == null) {
			result = GallevoOperationResult.createError(
					GallevoErrorCode.SDK_NOT_SETUP,
					"Cannot call stopDrive before setup.");
			GallevoHelper.logIfFailed(result);
		} else {
			result = controller.stopDrive(trackingId);
		}

		return result;
	}

	/**
	 * Starts a session.
	 * 
	 * @param sessionId
	 *            Identifier of the session.
	 * @return {@link GallevoOperationResult} representing the result of this
	 *         call.
	 */
	public static synchronized GallevoOperationResult startSession(String sessionId) {
		GallevoOperationResult result;

		SdkController controller = SdkController.peekInstance();
		if (controller == null) {
			result = GallevoOperationResult.createError(
					GallevoErrorCode.SDK_NOT_SETUP,
					"Cannot call startSession before setup.");
			GallevoHelper.logIfFailed(result);
		} else {
			result = controller.startSession(sessionId);
		}

		return result;
	}

	/**
	 * Stops the current session.
	 * 
	 * @return {@link GallevoOperationResult} representing the result of this
	 *         call.
	 */
	public static synchronized GallevoOperationResult stopSession() {
		GallevoOperationResult result;

		SdkController controller = SdkController.peekInstance();
		if (controller == null) {
			result = GallevoOperationResult.createError(
					GallevoErrorCode.SDK_NOT_SETUP,
					"Cannot call stopSession before setup.");
			GallevoHelper.logIfFailed(result);
		} else {
			result = controller.stopSession();
		}

		return result;
	}

	/**
	 * This is an helper method for users to identify if the input parameter is
	 * a valid SDK parameter
	 * 
	 * @param input
	 *            This input will be evaluated for sdk input parameter
	 *            validation.
	 * @return boolean value representing if the string is a valid. input
	 *         parameter.
	 */
	public static boolean isValidInputParameter(String input) {
		return GallevoHelper.isValidInputParameter(input);
	}

	/**
	 * This is an helper method for users to identify if the SDK is setup
	 * 
	 * @return boolean value representing if the SDK is setup
	 */
	public static boolean isSDKSetup() {
		// A controller can exist without being set up, so both the null check and isSetup() are
		// needed.
		final SdkController controller = SdkController.peekInstance();
		return (controller != null) && controller.isSetup();
	}

	/**
	 * Same as {@link #addAccidentFeedback(AccidentFeedback)}; the accident
	 * identifier is ignored.
	 * 
	 * @param accidentId
	 *            Accident identifier.
	 * @param accidentFeedback
	 *            {@link AccidentFeedback} user reported accident details.
	 * @return {@link GallevoOperationResult} representing the result of this
	 *         call.
	 */
	public static GallevoOperationResult addAccidentFeedback(String accidentId, AccidentFeedback accidentFeedback) {
		// The accidentId is dropped, so both overloads behave the same.
		return addAccidentFeedback(accidentFeedback);
	}

	/**
	 * Accepts feedback for a past accident. The feedback itself is not used.
	 * 
	 * @param accidentFeedback
	 *            {@link AccidentFeedback} user reported accident details.
	 * @return {@link GallevoOperationResult} representing the result of this
	 *         call.
	 */
	public static GallevoOperationResult addAccidentFeedback(AccidentFeedback accidentFeedback) {
		GallevoOperationResult result;

		SdkController controller = SdkController.peekInstance();
		if (controller == null) {
			result = GallevoOperationResult.createError(
					GallevoErrorCode.SDK_NOT_SETUP,
					"Cannot add accident feedback as Gallevo is not setup.");
			GallevoHelper.logIfFailed(result);
		} else {
			// The feedback argument is never passed on. Any existing controller yields its success
			// result, even for a null feedback.
			result = controller.successResult();
		}

		return result;
	}

	/**
	 * Triggers a mock accident.
	 *
	 * @param gallevoAccidentConfidence
	 *            {@link GallevoAccidentConfidence} accident confidence of trigger accident.
	 * @return {@link GallevoOperationResult} representing the result of this
	 *         call.
	 */
	public static GallevoOperationResult triggerMockAccident(Context context, final GallevoAccidentConfidence gallevoAccidentConfidence) {
		GallevoOperationResult result;

		SdkController controller = SdkController.peekInstance();
		if (controller == null) {
			result = GallevoOperationResult.createError(
					GallevoErrorCode.SDK_NOT_SETUP,
					"Cannot trigger mock accident before setup.");
			GallevoHelper.logIfFailed(result);
		} else {
			result = controller.triggerMockAccident(gallevoAccidentConfidence);
		}

		return result;
	}

	/**
	 * Used to get the build version of the SDK.
	 * 
	 * @return string representing the build version.
	 */
	public static String getBuildVersion() {
		// Builds a new String on each call, so two results are equal but never the same instance.
		return "android-3.2.7";
	}

	/**
	 * Used to get the drive detection mode of the underlying configuration of
	 * the SDK. Returns null if the sdk is not yet setup.
	 * 
	 * @return {@link GallevoDriveDetectionMode} representing the
	 *         GallevoDriveDetectionMode details.
	 */
	public static synchronized GallevoDriveDetectionMode getGallevoDriveDetectionMode() {
		// getGallevoConfiguration() checks for the controller again. The call re-enters the same
		// class lock, which Java allows.
		if (SdkController.peekInstance() == null) {
			return null;
		}
		GallevoConfiguration gallevoConfiguration = getGallevoConfiguration();
		// Null either when there is no controller or when the controller has no configuration.
		return (gallevoConfiguration != null) ? gallevoConfiguration.getGallevoDriveDetectionMode() : null;
	}

    /**
     * Used to get the configuration of the SDK. Returns null if the sdk is
     * not yet setup.
     *
     * @return {@link GallevoConfiguration} representing the
     *         configuration details given during setup.
     */
    public static synchronized GallevoConfiguration getGallevoConfiguration() {
    	final SdkController controller = SdkController.peekInstance();
		return (controller == null) ? null : controller.getGallevoConfiguration();
	}

	/**
	 * Tests if accident detection can be supported by the current device. This
	 * can be called without setting up the SDK
	 *
	 * @param context
	 *            {@link Context}
	 * @return boolean accident detection is supported
	 */
	public static boolean isAccidentDetectionSupported(Context context) {
		// Needs no setup, since SdkController is never touched. The application context is passed
		// instead of the caller's context, and a null context throws NullPointerException.
		return AccidentDetector.hasRequiredSensors(context.getApplicationContext());
	}

	/**
	 * Event support for current device. This can be called without setting up the SDK
	 *
	 * @param context
	 *            {@link Context}
	 */
	public static Map<GallevoEventType, Boolean> getEventSupportForDevice(Context context) {
		// Same as isAccidentDetectionSupported: no setup needed, and the application context is
		// passed on.
		return EventDetectionManager.getEventSupportForDevice(context.getApplicationContext());
	}

	/**
	 * Uploads all debug data and logs.
	 *
	 * @return {@link GallevoOperationResult} representing the result of this
	 *         call.
	 */
	public static GallevoOperationResult uploadAllDebugDataAndLogs() {
		final SdkController controller = SdkController.peekInstance();
		// Unlike the other not-setup paths, this error is returned without being logged.
		return (controller == null) ?
				GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP, "Cannot call send debug report before setup.") :
					controller.sendDebugReport();
	}

	/**
	 * Used to wipe out all sdk related data.
	 * Fails while the sdk is set up.
	 * 
	 * @return {@link GallevoOperationResult} representing the result of this
	 *         call.
	 */
	public static GallevoOperationResult wipeOut(Context context) {
		final SdkController controller = SdkController.peekInstance();
		// The check is the reverse of the others: wiping runs only when no controller exists, that
		// is, before setup or after teardown.
		return (controller != null) ?
				GallevoOperationResult.createError(GallevoErrorCode.GALLEVO_SDK_NOT_TORN_DOWN, "Cannot wipe out while sdk is running.") :
					SdkController.wipeOut(context);
	}

	/**
	 * Used to get the current state of the SDK.
	 *
	 * @return {@link GallevoState}, or {@code null} if the SDK is not set up.
	 */
	public static synchronized GallevoState getGallevoState() {
		final SdkController controller = SdkController.peekInstance();
		return (controller == null) ? null : controller.getGallevoState();
	}

	/**
	 * Fetches information of an active drive.
	 *
	 * @return ActiveDriveInfo, or {@code null} if the SDK is not set up.
	 */
	public static synchronized ActiveDriveInfo getActiveDriveInfo() {
		final SdkController controller = SdkController.peekInstance();
		return (controller == null) ? null : controller.getActiveDriveInfo();
	}

	/**
	 * A private constructor on an abstract class means the class cannot be instantiated or
	 * subclassed from outside, so it is used only through its static methods.
	 */
	private Gallevo() {

	}
}
