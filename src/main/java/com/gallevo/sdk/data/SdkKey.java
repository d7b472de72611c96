package com.gallevo.sdk.data;

import android.util.Base64;

import com.gallevo.sdk.thrift.ApplicationKey;
import com.gallevo.sdk.utilities.SdkLogger;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TMemoryInputTransport;

/**
 * SdkKey read from its base64 encoded thrift form.
 */
public final class SdkKey extends ApplicationKey {

  /**
   * Construct SdkKey from base64 encoded key.
   *
   * @param key base64 encoded alphanumeric string
   * @return SdkKey object or <code>null</code> on error
   */
  public static SdkKey fromBase64(String key) {
    // Returns null both for invalid base64 (IllegalArgumentException) and for bytes that do not
    // read as an ApplicationKey.
    SdkKey sdkKey = null;
    try {
      byte[] sdkKeyBytes = Base64.decode(key, Base64.DEFAULT);
      TMemoryInputTransport memoryTransport = new TMemoryInputTransport(sdkKeyBytes);
      TProtocol protocol = new TBinaryProtocol(memoryTransport);
      sdkKey = new SdkKey();
      // The decoded bytes are read with the Thrift binary protocol.
      sdkKey.read(protocol);
      SdkLogger.debug("Sdk key: " + sdkKey.applicationId);
    } catch (IllegalArgumentException iae) {
      SdkLogger.debug("Error decoding base64 string for sdkkey: %s", iae.getMessage());
      sdkKey = null;
    } catch (TException e) {
      SdkLogger.debug("Error decoding base64 string for sdkkey: %s", e.getMessage());
      sdkKey = null;
    }
    return sdkKey;
  }
}
