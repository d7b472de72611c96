/*
 * Turns the per-event-type settings of an event-detection config, kept as JSON strings in
 * enabledEvents, into JSONObject values on request, giving an empty object for anything that
 * cannot be read.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.thrift.EventDetectionSdkConfig;
import com.gallevo.sdk.thrift.ZDREventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple convenience extension of com.gallevo.sdk.thrift.EventDetectionSdkConfig and adds serialization
 * helpers to convert them into JSONObject's
 */
public final class EventJsonSource extends EventDetectionSdkConfig {

  public EventJsonSource(EventDetectionSdkConfig sibling) {
    super(sibling);
  }

  public final JSONObject toJsonObject(ZDREventType type) {
    String json = enabledEvents.get(type);
    // A type with no entry and a stored string that fails to parse both yield an empty JSONObject,
    // so callers never get null or an exception.
    if (null == json) {
      return new JSONObject();
    }
    try {
      return new JSONObject(json);
    } catch (JSONException e) {
      return new JSONObject();
    }
  }
}
