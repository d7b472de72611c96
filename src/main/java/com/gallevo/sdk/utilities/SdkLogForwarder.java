/*
 * Hands an SDK log record to the running controller's data sink for saving. When there is no
 * controller instance, or it has no sink, the record is silently dropped.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.core.SdkController;
import com.gallevo.sdk.data.SdkLog;

public final class SdkLogForwarder {

  public static void forwardSdkLog(SdkLog sdkLog) {
    SdkController controller = SdkController.peekInstance();
    boolean isControllerRunning =
        controller != null && controller.getDataSink() != null;
    if (isControllerRunning) {
      SdkController.peekInstance().getDataSink().saveSdkLog(sdkLog);
    }
  }
}
