/*
 * Converts server messages between Thrift binary bytes, Thrift JSON text and objects. Each
 * conversion returns null if Thrift fails, and the settings and event info are exposed as SDK
 * wrapper types.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.thrift.Message;
import com.gallevo.sdk.utilities.SdkLogger;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.transport.TMemoryBuffer;

/**
 * Message that is exchanged between the servers and the SDK.
 */

public final class ServerMessage extends Message {

  /**
   * Reads the bytes with the binary protocol. On failure it logs the error and returns null
   * instead of a partly filled message.
   */
  public static ServerMessage fromBytes(byte[] bytes) {
    ServerMessage serverMessage = new ServerMessage();
    TDeserializer deserializer = new TDeserializer(new TBinaryProtocol.Factory());
    try {
      deserializer.deserialize(serverMessage, bytes);
    } catch (TException e) {
      SdkLogger.error("Thrift deserialize error: %s", e.getMessage());
      return null;
    }
    return serverMessage;
  }

  public final String toJson() {
    try {
      // 4096 is only the starting capacity. The backing array can be larger than what was written,
      // so only length() bytes are turned into the string.
      TMemoryBuffer trans = new TMemoryBuffer(4096);
      TJSONProtocol protocol = new TJSONProtocol(trans);
      write(protocol);
      byte[] bytes = trans.getArray();
      // The bytes are decoded with the platform default charset.
      return new String(bytes, 0, trans.length());
    } catch (TException e) {
      e.printStackTrace();
      return null;
    }
  }

  public static ServerMessage fromJson(String source) {
    ServerMessage zm = new ServerMessage();
    TDeserializer deserializer = new TDeserializer(new TJSONProtocol.Factory());
    try {
      // getBytes uses the platform default charset, which matches the decoding in toJson on the
      // same device.
      deserializer.deserialize(zm, source.getBytes());
      return zm;
    } catch (TException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Each call builds a new wrapper around the current settings field.
   */
  public final SdkSettings getSettings() {
    return new SdkSettings(settings);
  }

  public final EventJsonSource getEventInfo() {
    return new EventJsonSource(eventInfo);
  }
}
